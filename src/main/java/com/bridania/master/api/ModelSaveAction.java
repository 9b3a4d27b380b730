package com.bridania.master.api;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseProvider;

final class ModelSaveAction implements io.reactivex.functions.Action {
    private final FestApiClient client;
    private final Persistable model;
    private final int position;

    @Override
    public final void run() {
        Persistable persistable = this.model;
        int position = this.position;
        if (persistable != null) {
            DatabaseProvider.getAppDatabase(position).insert(persistable.getTableName(), persistable.toContentValues(new ContentValues()));
        }
    }

    ModelSaveAction(FestApiClient client, Persistable model, int position) {
        this.client = client;
        this.model = model;
        this.position = position;
    }
}
