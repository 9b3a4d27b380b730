package com.bridania.master.api;

import c.b.r;

final class CallbackEmitter implements c.b.p {
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void subscribe(r emitter) {
        callback.onModel(null);
    }

    CallbackEmitter(FestApiClient.ModelCallback callback) {
        this.callback = callback;
    }
}
