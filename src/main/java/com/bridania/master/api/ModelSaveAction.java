/*
 * Action that inserts a model as one row into its table in the database for the given app id.
 */
package com.bridania.master.api;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseProvider;

final class ModelSaveAction implements io.reactivex.functions.Action {
    private final FestApiClient client;
    private final Persistable model;
    private final int appId;

    @Override
    public final void run() {
        // A null model inserts nothing; toContentValues fills a fresh ContentValues.
        if (model != null) {
            DatabaseProvider.getAppDatabase(appId).insert(model.getTableName(), model.toContentValues(new ContentValues()));
        }
    }

    ModelSaveAction(FestApiClient client, Persistable model, int appId) {
        this.client = client;
        this.model = model;
        this.appId = appId;
    }
}
