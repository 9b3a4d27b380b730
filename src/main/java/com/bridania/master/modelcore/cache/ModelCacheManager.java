package com.bridania.master.modelcore.cache;

/**
 * Holds the one model cache of the process.
 */
public final class ModelCacheManager {

    private static final ModelCache instance = new ModelCache();

    private ModelCacheManager() {
    }

    public static ModelCache getInstance() {
        return instance;
    }
}
