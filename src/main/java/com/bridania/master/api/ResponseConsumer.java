/*
 * Reports a download body to a string callback, or null unless the network answered 200.
 */
package com.bridania.master.api;

import retrofit2.Response;

public final class ResponseConsumer implements io.reactivex.functions.Consumer {
    private final FestApiClient.StringCallback callback;

    @Override
    public final void accept(Object t) {
        Response<String> response = (Response<String>) t;
        // A response served wholly from cache has no network response, so it also reports null.
        if (response == null || response.raw().networkResponse() == null || response.raw().networkResponse().code() != 200) {
            callback.onResult(null);
        } else {
            callback.onResult(response.body());
        }
    }

    public ResponseConsumer(FestApiClient.StringCallback callback) {
        this.callback = callback;
    }
}
