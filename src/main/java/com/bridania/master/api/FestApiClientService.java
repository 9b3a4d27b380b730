/*
 * Retrofit endpoints: one fetches a model body as a string by type and id, the other downloads a
 * package and keeps the full response for status checks.
 */
package com.bridania.master.api;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FestApiClientService {
    @GET(value = "{model}/{id}")
    io.reactivex.Observable<String> getFestItem(@Path(value = "model") String modelType, @Path(value = "id") long modelId);

    @GET(value = "{packages}/{appId}")
    io.reactivex.Observable<Response<String>> downloadPackage(@Path(value = "packages") String packages, @Path(value = "appId") int appId, @Query(value = "loc") String urlAppendix);
}
