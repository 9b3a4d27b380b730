package com.bridania.master.modelcore.async;

import com.bridania.master.modelcore.loader.LoadResult;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The results of ModelCore.loadAsync by cache key, held softly so memory pressure can drop them.
 */
public final class CacheRegistry {

    private static final Map<String, SoftReference<LoadResult>> caches = new ConcurrentHashMap<String, SoftReference<LoadResult>>();

    private CacheRegistry() {
    }

    public static Map<String, SoftReference<LoadResult>> getCaches() {
        return caches;
    }
}
