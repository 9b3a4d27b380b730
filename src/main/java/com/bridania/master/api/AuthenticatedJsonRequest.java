/*
 * POST JSON request whose Authorization value comes from app preferences rather than being built
 * from the session token.
 */
package com.bridania.master.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;

public final class AuthenticatedJsonRequest extends BaseJsonRequest {

    public AuthenticatedJsonRequest(String url, JSONObject requestObject, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, requestObject, responseListener, errorListener);
    }

    /**
     * Authorization is sent only while the session store holds a token; the other headers match
     * BaseJsonRequest's: vendor media type, gzip (which the inherited parser decodes), device id
     * and JSON body type.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        AppSettings.getSessionStore();
        if (SessionStore.getAuthToken() != null) {
            headers.put("Authorization", AppSettings.getAppPreferences().getAuthorizationHeader());
        }

        headers.put("Accept", "application/vnd.examplevendor.eventapp.cobra+json");
        headers.put("Accept-Encoding", "gzip");
        headers.put("X-Examplevendor-Deviceid", AppSettings.getDevicePreferences().getDeviceId());
        headers.put("Content-Type", "application/json");

        return headers;
    }

}
