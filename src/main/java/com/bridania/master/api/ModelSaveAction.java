package com.bridania.master.api;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseProvider;

final class ModelSaveAction implements io.reactivex.functions.Action {
    private final FestApiClient client;
    private final Persistable model;
    private final int appId;

    @Override
    public final void run() {
        Persistable persistable = this.model;
        int appId = this.appId;
        if (persistable != null) {
            DatabaseProvider.getAppDatabase(appId).insert(persistable.getTableName(), persistable.toContentValues(new ContentValues()));
        }
    }

    ModelSaveAction(FestApiClient client, Persistable model, int appId) {
        this.client = client;
        this.model = model;
        this.appId = appId;
    }
}
