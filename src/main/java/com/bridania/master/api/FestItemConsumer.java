/*
 * Handles the fetched body: treats it as a model id, builds the model on a new thread, then saves
 * it and reports it on the main thread.
 */
package com.bridania.master.api;

final class FestItemConsumer implements io.reactivex.functions.Consumer {
    private final FestApiClient client;
    private final FestApiClient.ModelCallback callback;
    private final String modelType;
    private final int appId;

    @Override
    public final void accept(Object t) {
        String id = (String) t;
        // A missing, empty or literal "null" body means no model, reported as null straight away.
        if (id != null && !id.equals("null") && !id.isEmpty()) {
            io.reactivex.Observable.fromCallable(new ModelLoader(client, modelType, id))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ModelSaveConsumer(client, appId, callback));
        } else {
            callback.onModel(null);
        }
    }

    FestItemConsumer(FestApiClient client, FestApiClient.ModelCallback callback, String modelType, int appId) {
        this.client = client;
        this.callback = callback;
        this.modelType = modelType;
        this.appId = appId;
    }
}
