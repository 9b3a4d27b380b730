/*
 * Lazily builds one Retrofit service for the backend's five endpoints. Each public method reads
 * the current token from GarmevelSession, creates the call and hands it to enqueue, which runs it
 * asynchronously and folds Retrofit's two outcomes into one three-argument Callback. setBaseUrl
 * clears the instance so the next getInstance builds a service for the new address.
 */
package com.garmevel.sdk.internal;

import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.ContentResponse;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.RulesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The tone backend. Every call carries the token given to GarmevelManager.getConfiguredInstance
 * in the X-Api-Token header; callbacks run on the main thread.
 */
public class ApiClient {
    /**
     * Read only by the constructor, so a change affects only clients built afterwards.
     */
    private static String baseUrl = "https://api.garmevel.example/v1/";
    protected static ApiClient instance;

    private Service service;

    interface Service {
        @GET("content/{toneId}")
        Call<ContentResponse> content(@Header("X-Api-Token") String token, @Path("toneId") long toneId);

        @GET("preloads")
        Call<ContentResponse> preloads(@Header("X-Api-Token") String token);

        @GET("application")
        Call<ApplicationResponse> application(@Header("X-Api-Token") String token);

        @GET("rules")
        Call<RulesResponse> rules(@Header("X-Api-Token") String token);

        @POST("logs")
        Call<Void> logs(@Header("X-Api-Token") String token, @Body List<IntLogEvent> events);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * The backend's base URL, ending in "/". Later calls of getInstance use it.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        // Callers still holding the old client keep using the old URL.
        instance = null;
    }

    private ApiClient() {
        // Gson maps JSON replies to the response models and writes the event list as the POST
        // body.
        service = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
    }

    public void fetchContent(long toneId, Callback<ContentResponse> callback) {
        // The token is read per call, so it is null if the session was never configured.
        enqueue(service.content(GarmevelSession.getInstance().getToken(), toneId), callback);
    }

    public void fetchPreloads(Callback<ContentResponse> callback) {
        enqueue(service.preloads(GarmevelSession.getInstance().getToken()), callback);
    }

    public void fetchApplication(Callback<ApplicationResponse> callback) {
        enqueue(service.application(GarmevelSession.getInstance().getToken()), callback);
    }

    public void getApplication(ResponseCallback<ApplicationResponse> callback) {
        // Same request as fetchApplication; a ResponseCallback is a Callback, so it passes
        // straight through.
        fetchApplication(callback);
    }

    public void getRules(ResponseCallback<RulesResponse> callback) {
        enqueue(service.rules(GarmevelSession.getInstance().getToken()), callback);
    }

    public void sendLogs(List<IntLogEvent> events, Callback<Void> callback) {
        enqueue(service.logs(GarmevelSession.getInstance().getToken(), events), callback);
    }

    private <T> void enqueue(Call<T> call, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful is true only for 2xx codes, so a 404 arrives with isSuccess false,
                // t null and the response holding its error body.
                callback.onResponse(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A transport or conversion failure gives t set and no response.
                callback.onResponse(false, t, null);
            }
        });
    }
}
