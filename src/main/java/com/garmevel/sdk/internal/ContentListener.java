/*
 * Single accessor for a session id; GarmevelSession answers with its random UUID.
 */
package com.garmevel.sdk.internal;

public interface ContentListener {
    String getSessionId();
}
