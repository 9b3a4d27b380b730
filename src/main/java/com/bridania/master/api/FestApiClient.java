/*
 * Lazily built singleton around a Retrofit service for fetching models by type and id. The first
 * construction sets up an OkHttp client with a disk cache, a scalars converter so bodies arrive as
 * strings, and RxJava 2 call adapters. fetchModel runs the request off the main thread and hands
 * the body to FestItemConsumer, which loads and saves the model and reports it through the
 * callback.
 */
package com.bridania.master.api;

import android.util.Log;

import java.io.File;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class FestApiClient {

    public interface StringCallback {
        void onResult(String result);
    }

    public interface ModelCallback {
        void onModel(Persistable model);
    }

    public static FestApiClientService service;
    private static Retrofit retrofit;
    private static FestApiClient instance;
    private Cache cache;

    public static FestApiClient getInstance () {
        if (instance == null) {
            instance = new FestApiClient();
        }
        return instance;
    }

    private FestApiClient() {
        if (retrofit == null) {
            // AppContext.context must be set before the first getInstance, since the cache lives
            // under its cache directory.
            File cacheDirectory =
                    new File(AppContext.context.getCacheDir(), "retrofit_cache");
            // 10 * 1024 * 1024 caps the cache at 10,485,760 bytes.
            cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
            OkHttpClient okHttpClient =
                    new OkHttpClient.Builder()
                            .cache(cache)
                            .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppSettings.getGlobalConfig().getFestApiUrl())
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            service = retrofit.create(FestApiClientService.class);
        }
    }

    public final void fetchModel(String modelType, long modelId, int appId, ModelCallback callback) {
        // A failed request resumes with CallbackEmitter, so the callback still receives null;
        // appId is passed on for saving the model.
        service.getFestItem(modelType, modelId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onExceptionResumeNext(new CallbackEmitter(callback))
                .subscribe(new FestItemConsumer(this, callback, modelType, appId));
    }

    public final void clearCache() {
        try {
            // Eviction failures are logged rather than thrown.
            if (cache != null) {
                cache.evictAll();
            }
        } catch (Exception e) {
            Log.e("FestApiClient", "Error deleting cache.", e);
        }
    }
}
