/*
 * Keeps loaded models in memory, first by model type and then by id. Every method locks the cache
 * instance, so the inner per-type maps are only read or changed under that lock.
 */
package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded models by type and id. Safe to use from the load threads.
 */
public final class ModelCache {

    private final Map<Model.ModelType, Map<Long, Model>> models = new HashMap<Model.ModelType, Map<Long, Model>>();

    /**
     * Package-private, so code outside this package reaches the cache through
     * ModelCacheManager.getInstance.
     */
    ModelCache() {
    }

    public synchronized Model get(Model.ModelType type, long id) {
        Map<Long, Model> byId = models.get(type);
        return byId == null ? null : byId.get(id);
    }

    /**
     * The inner map for a type is made on the first put of that type. A later model with the same
     * id replaces the earlier one.
     */
    public synchronized void put(Model.ModelType type, Model model) {
        Map<Long, Model> byId = models.get(type);
        if (byId == null) {
            byId = new HashMap<Long, Model>();
            models.put(type, byId);
        }
        byId.put(model.getId(), model);
    }

    public synchronized void clear() {
        models.clear();
    }
}
