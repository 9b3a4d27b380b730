package com.garmevel.sdk.internal;

import retrofit2.Response;

/**
 * Result of an ApiClient call. On a network failure isSuccess is false, t is the IOException and
 * response is null; on an HTTP error t is null.
 */
public interface Callback<T> {
    void onResponse(boolean isSuccess, Throwable t, Response<T> response);
}
