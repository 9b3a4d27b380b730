/*
 * Fallback source that reports a null string to the callback on subscription and signals nothing
 * to the observer.
 */
package com.bridania.master.api;

import io.reactivex.Observer;

public final class StringErrorEmitter implements io.reactivex.ObservableSource {
    private final FestApiClient.StringCallback callback;

    @Override
    public final void subscribe(Observer emitter) {
        callback.onResult(null);
    }

    public StringErrorEmitter(FestApiClient.StringCallback callback) {
        this.callback = callback;
    }
}
