/*
 * POST JSON request that inflates gzip responses by hand and sends only the vendor Accept and gzip
 * headers, without session or device headers. Its parsing matches BaseJsonRequest's: bytes become
 * a JSONObject, read and parse failures become ParseError, and a 304 becomes an empty success. The
 * second constructor lets callers block on a RequestFuture.
 */
package com.bridania.master.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class GzipJsonRequest extends JsonObjectRequest {

    public GzipJsonRequest(String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonObject, listener, errorListener);
    }

    /**
     * RequestFuture is both listener and error listener; passing the same future in both slots
     * lets get() wait for either outcome.
     */
    public GzipJsonRequest(String url, JSONObject jsonObject, RequestFuture<JSONObject> future, RequestFuture<JSONObject> error) {
        super(Method.POST, url, jsonObject, future, error);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        getUrl();
        new StringBuilder().append(networkResponse.statusCode);
        StringBuilder sb = new StringBuilder();
        try {
            if (networkResponse.data != null) {
                // Only an exact "gzip" Content-Encoding is inflated; other bodies are decoded
                // using the header charset.
                if (networkResponse.headers.containsKey("Content-Encoding") && networkResponse.headers.get("Content-Encoding").equals("gzip")) {
                    InputStream contentInputStream = new ByteArrayInputStream(networkResponse.data);
                    GZIPInputStream gzipInputStream = new GZIPInputStream(contentInputStream);
                    InputStreamReader isr = new InputStreamReader(gzipInputStream);
                    BufferedReader br = new BufferedReader(isr);

                    String tmp;
                    // Lines are joined without separators, which is harmless for JSON since line
                    // breaks only occur between tokens.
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
            return Response.error(new ParseError());
        }

        // Starting with an empty object means an empty body parses as {}.
        JSONObject jsonRsponse = new JSONObject();
        try {
            if (sb.length() > 0) {
                jsonRsponse = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            // Parse failures print the stack trace before becoming a ParseError with its cause.
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }

        // 304 Not Modified yields an empty success
        return networkResponse.statusCode != 304 ? Response.success(jsonRsponse, HttpHeaderParser.parseCacheHeaders(networkResponse)) : Response.success(null, null);
    }

    /**
     * No Authorization header is added here, unlike BaseJsonRequest.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.examplevendor.eventapp.cobra+json");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
