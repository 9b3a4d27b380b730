/*
 * Adds nothing to Callback; ApiClient's getApplication and getRules take this type.
 */
package com.garmevel.sdk.internal;

public interface ResponseCallback<T> extends Callback<T> {
}
