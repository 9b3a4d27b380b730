package com.bridania.master.api;

import c.b.s;

final class ModelSaveConsumer implements c.b.d.f {
    private final FestApiClient client;
    private final int position;
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void a(Object t) {
        Persistable model = (Persistable) t;
        // The model is stored on a background scheduler while the callback gets it right away
        c.b.b_2 saveAction = c.b.b_2.a(new ModelSaveAction(client, model, position));
        s scheduler = c.b.i.a_2.d();
        c.b.e.b.b_2.a(scheduler, "scheduler is null");
        c.b.h.a_2.a(new c.b.e.e.a.b_2(saveAction, scheduler)).a(new c.b.e.d.k());
        callback.onModel(model);
    }

    ModelSaveConsumer(FestApiClient client, int position, FestApiClient.ModelCallback callback) {
        this.client = client;
        this.position = position;
        this.callback = callback;
    }
}
