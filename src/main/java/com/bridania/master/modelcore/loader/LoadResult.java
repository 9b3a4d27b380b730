package com.bridania.master.modelcore.loader;

/**
 * What an asynchronous load produces. ModelCore.loadAsync keeps the last result per cache key and
 * hands it to the listener again on the next load.
 */
public interface LoadResult {

    /**
     * The three steps of ModelCore.loadAsync. loadData and refreshData run on a worker thread,
     * onDataLoaded on the thread that called loadAsync.
     */
    interface LoadListener {

        /**
         * Builds a result when no earlier result is cached under the key.
         */
        LoadResult loadData();

        /**
         * Gets the result cached under the key and returns the one to keep, which may be the same.
         */
        LoadResult refreshData(LoadResult previous);

        void onDataLoaded(LoadResult result);
    }
}
