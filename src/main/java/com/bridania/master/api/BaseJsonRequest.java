/*
 * Volley JSON request that decodes gzip bodies itself and adds the app's session and device
 * headers. parseNetworkResponse turns raw bytes into a JSONObject, decompressing when the response
 * says gzip, and maps read and parse failures to ParseError. getHeaders asks the server for gzip,
 * so the two halves go together; subclasses override getHeaders to change authorization.
 */
package com.bridania.master.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.SessionStore;

public class BaseJsonRequest extends JsonObjectRequest {

    public BaseJsonRequest(final int method, String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonObject, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        getUrl();
        new StringBuilder().append(networkResponse.statusCode);
        StringBuilder sb = new StringBuilder();
        try {
            if (networkResponse.data != null) {
                // Decompression happens only when Content-Encoding is exactly "gzip"; any other
                // body is decoded with the charset from the headers.
                if (networkResponse.headers.containsKey("Content-Encoding") && networkResponse.headers.get("Content-Encoding").equals("gzip")) {
                    InputStream contentInputStream = new ByteArrayInputStream(networkResponse.data);
                    GZIPInputStream gzipInputStream = new GZIPInputStream(contentInputStream);
                    InputStreamReader isr = new InputStreamReader(gzipInputStream);
                    BufferedReader br = new BufferedReader(isr);

                    String tmp;
                    // readLine drops line breaks, which JSON allows only between tokens, so the
                    // joined text parses the same.
                    while ((tmp = br.readLine()) != null) {
                        sb.append(tmp);
                    }

                    isr.close();
                    br.close();
                    gzipInputStream.close();
                } else {
                    sb.append(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)));
                }
            }
        } catch (IOException e) {
            // A corrupt gzip stream or read failure becomes a ParseError without a cause.
            return Response.error(new ParseError());
        }

        // An empty or missing body yields an empty JSONObject rather than an error.
        JSONObject jsonRsponse = new JSONObject();
        try {
            if (sb.length() > 0) {
                jsonRsponse = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            // Malformed JSON becomes a ParseError carrying the cause.
            return Response.error(new ParseError(e));
        }

        // 304 Not Modified yields an empty success
        return networkResponse.statusCode != 304 ? Response.success(jsonRsponse, HttpHeaderParser.parseCacheHeaders(networkResponse)) : Response.success(null, null);
    }

    /**
     * The Authorization value is "OAuth " followed by the session token, sent only when a token
     * exists.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        AppSettings.getSessionStore();
        if (SessionStore.getAuthToken() != null) {
            AppSettings.getSessionStore();
            headers.put("Authorization", "OAuth " + SessionStore.getAuthToken());
        }

        // The vendor media type and device id are sent on every request, with or without a token.
        headers.put("Accept", "application/vnd.examplevendor.eventapp.cobra+json");
        headers.put("Accept-Encoding", "gzip");
        headers.put("X-Examplevendor-Deviceid", AppSettings.getDevicePreferences().getDeviceId());
        headers.put("Content-Type", "application/json");

        return headers;
    }
}
