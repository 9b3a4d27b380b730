package com.bridania.master.api;

import c.b.r;

public final class StringErrorEmitter implements c.b.p {
    private final FestApiClient.StringCallback callback;

    @Override
    public final void subscribe(r emitter) {
        callback.onResult(null);
    }

    public StringErrorEmitter(FestApiClient.StringCallback callback) {
        this.callback = callback;
    }
}
