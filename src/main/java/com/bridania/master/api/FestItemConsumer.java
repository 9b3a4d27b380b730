package com.bridania.master.api;

final class FestItemConsumer implements c.b.d.f {
    private final FestApiClient client;
    private final FestApiClient.ModelCallback callback;
    private final String model;
    private final int index;

    @Override
    public final void a(Object t) {
        String id = (String) t;
        if (id != null && !id.equals("null") && !id.isEmpty()) {
            c.b.l.fromCallable(new ModelLoader(client, model, id))
                    .subscribeOn(c.b.i.a_2.d())
                    .observeOn(c.b.a.b.a_2.a())
                    .subscribe(new ModelSaveConsumer(client, index, callback));
        } else {
            callback.onModel(null);
        }
    }

    FestItemConsumer(FestApiClient client, FestApiClient.ModelCallback callback, String model, int index) {
        this.client = client;
        this.callback = callback;
        this.model = model;
        this.index = index;
    }
}
