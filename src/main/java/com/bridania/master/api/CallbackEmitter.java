/*
 * Fallback source for failed model fetches: on subscription it reports a null model to the
 * callback and signals nothing to the observer.
 */
package com.bridania.master.api;

import io.reactivex.Observer;

final class CallbackEmitter implements io.reactivex.ObservableSource {
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void subscribe(Observer emitter) {
        callback.onModel(null);
    }

    CallbackEmitter(FestApiClient.ModelCallback callback) {
        this.callback = callback;
    }
}
