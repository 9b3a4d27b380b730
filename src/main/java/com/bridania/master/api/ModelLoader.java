/*
 * Callable that builds a local model for a type name and id, run on a background thread by
 * FestItemConsumer.
 */
package com.bridania.master.api;

import java.util.concurrent.Callable;

final class ModelLoader implements Callable {
    private final FestApiClient client;
    private final String id;
    private final String modelType;

    @Override
    public final Object call() {
        ApiModelType modelType;
        Persistable persistable = null;
        // Returns null for a null id or for a type name that fromName does not know.
        if (id != null && (modelType = ApiModelType.fromName(this.modelType)) != null) {
            persistable = modelType.createModel(id);
        }
        return persistable;
    }

    ModelLoader(FestApiClient client, String modelType, String id) {
        this.client = client;
        this.modelType = modelType;
        this.id = id;
    }
}
