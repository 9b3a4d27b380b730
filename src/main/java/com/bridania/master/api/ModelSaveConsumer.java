/*
 * Receives the built model on the main thread, starts its save and hands it to the callback.
 */
package com.bridania.master.api;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

final class ModelSaveConsumer implements io.reactivex.functions.Consumer {
    private final FestApiClient client;
    private final int appId;
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void accept(Object t) {
        Persistable model = (Persistable) t;
        // The model is stored on a background scheduler while the callback gets it right away
        Completable saveAction = Completable.fromAction(new ModelSaveAction(client, model, appId));
        Scheduler scheduler = Schedulers.newThread();
        // The save is fire-and-forget, so nothing waits for its outcome and the callback may see
        // the model before its row is written.
        saveAction.subscribeOn(scheduler).subscribe();
        callback.onModel(model);
    }

    ModelSaveConsumer(FestApiClient client, int appId, FestApiClient.ModelCallback callback) {
        this.client = client;
        this.appId = appId;
        this.callback = callback;
    }
}
