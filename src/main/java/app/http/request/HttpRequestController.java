/*
 * Runs one logical HTTP call over HttpURLConnection and turns the reply into an ApiStatus, calling
 * performRequest again on itself to retry after socket timeouts, to resync with the server clock
 * and to poll while the server answers 202. State between these nested calls lives on the mutable
 * Request fields (retryCount, timeoutMillis, cancelled, method) and in the time offset kept in
 * TimeOffsetStore. init must run exactly once, before anything else uses the single instance.
 * Every step is logged through log, which only prints when the debug API-log setting is on.
 */
package app.http.request;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.lokalise.util.ErrorParser;
import app.lokalise.util.StringUtils;
import app.prefs.PreferenceStore;
import app.net.base.ApiStatus;
import app.net.base.GenericApi;
import app.net.contract.EndpointProvider;
import app.net.contract.HeaderProvider;
import app.net.contract.Toggle;
import app.debug.DebugSettings;
import app.net.request.Request;
import app.net.request.Request.HttpMethod;
import app.net.request.json.JsonObject;
import app.net.util.GsonParser;
import app.net.util.QueryBuilder;

public final class HttpRequestController {

    /**
     * Set once by init; a second init call throws rather than replacing it.
     */
    private static HttpRequestController instance;

    private Context context;
    DebugSettings preferences;
    TimeOffsetStore clock;

    /**
     * Upper bound on request.retryCount; once a 202 poll pushes the count past 40, performRequest
     * returns 408 without connecting.
     */
    private static int maxAttempts = 40;
    /**
     * JSON field read from a 202 POST body and then sent back as the only query parameter of the
     * following GET polls.
     */
    private String requestKey = "request_key";

    Toggle auth;
    public HeaderProvider headerProvider;

    private HttpRequestController(Context context) {
        // Keeps the application context, so the instance never holds on to the Context it was
        // given.
        this.context = context.getApplicationContext();
        this.clock = new TimeOffsetStore(new PreferenceStore(this.context, "http_controller"));
        preferences = new DebugSettings(this.context);
    }

    static synchronized HttpRequestController init(Context context) {
        if (HttpRequestController.instance != null)
            throw new RuntimeException("HTTPRequestController is already initialized!");

        HttpRequestController.instance = new HttpRequestController(context);
        return HttpRequestController.instance;
    }

    /**
     * Returns whether the header was added; values that StringUtils.isEmptyOrNullLiteral rejects
     * are skipped, so no empty header is ever sent.
     */
    private static boolean addHeader(HttpURLConnection connection, String key, String value) {
        boolean status = false;
        if (!StringUtils.isEmptyOrNullLiteral(value, false))
        {
            connection.addRequestProperty(key, value);
            status = true;
        }

        return status;
    }

    private void addDefaultHeaders(HttpURLConnection connection)
    {
        if(headerProvider != null)
        {
            // Headers come from headerProvider on each request, so changes in the provider apply
            // to the next connection; with no provider set, no default headers are added.
            for(Map.Entry<String,String> e: headerProvider.getHeaders().entrySet())
            {
                HttpRequestController.addHeader(connection, e.getKey(), e.getValue());
            }
        }
    }

    private void logHeaders(Map<String, List<String>> headers, Request request)
    {
        Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
        for(Map.Entry<String,List<String>> e: entrySet)
        {
            String key = e.getKey();
            List<String> values = e.getValue();
            int count = values.size();
            for(int index = 0; index < count; index++)
            {
                // A header with several values produces one log line per value.
                logInfo(request, key, values.get(index));
            }
        }
    }

    /**
     * Returns null when checkCancelled reports true at any checkpoint, 408 when retries run out, 0
     * for other exceptions, and otherwise a status whose statusCode comes from the body or the
     * HTTP code.
     */
    final ApiStatus performRequest(Request request, String paramsString) {
        ApiStatus status = null;

        HttpURLConnection connection = null;
        if (checkCancelled(request)) {
            return status;
        }

        status = new ApiStatus();

        // A positive retryCount means this is a 202 poll, so it waits 2 s first; for example the
        // 40th poll starts only after about 80 s of sleeps. An interrupted sleep just moves on.
        if (request.retryCount > 0) {
            if (request.retryCount > maxAttempts) {
                status.statusCode = 408; // Request timeout

                return status;
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }

        // cacheKey and tag are used as URL prefixes; a non-blank tag replaces cacheKey as the
        // prefix.
        String reqUrl = request.cacheKey + request.url;
        String base_url = request.url;

        if (!StringUtils.isEmptyOrNullLiteral(request.tag, true)) {
            reqUrl = request.tag + base_url;
        }

        // 5 s base timeout plus 2 s for every timed-out attempt
        int timeout = ((request.timeoutMillis * 2) * 1000) + 5000;

        // timeoutMillis here is a count of timed-out attempts, not milliseconds: after 2 timeouts
        // the formula gives 2*2*1000+5000 = 9000 ms, and at the cap of 5 it gives 15000 ms.
        try {
            if (request.retryCount > 0 || request.timeoutMillis > 0) {
                this.logAssert(request, "Request re-start", "" + Calendar.getInstance().getTimeInMillis());
            } else {
                this.logAssert(request, "Request start", "" + Calendar.getInstance().getTimeInMillis());
            }

            this.logInfo(request, "Timeout value", String.valueOf(timeout));
            this.logInfo(request, "URL", reqUrl);
            if (!StringUtils.isEmptyOrNullLiteral(paramsString, true)) {
                this.logInfo(request, "Parameters", paramsString);
            }

            // Add query params for a GET request
            if (request.method == HttpMethod.GET) {
                boolean hasParams = !StringUtils.isEmptyOrNullLiteral(paramsString, true);
                if (hasParams) {
                    reqUrl += "?" + paramsString;
                }

                this.logInfo(request, "Final URL", reqUrl);
                this.logInfo(request, "Method", "GET");
            }

            // Stop processing if task is cancelled by User
            if (checkCancelled(request)) {
                return null;
            }

            URL requestedUrl = new URL(reqUrl);
            connection = (HttpURLConnection) requestedUrl.openConnection();
            // Stop processing if task is cancelled by User
            if (checkCancelled(request)) {
                return null;
            }

            // Add default headers
            addDefaultHeaders(connection);
            // request.host is sent as the request id; blank values are dropped by addHeader.
            HttpRequestController.addHeader(connection, "X-Request-Id", request.host);
            if (request.timeoutMillis > 0) {
                String retryVal = String.valueOf(request.timeoutMillis);
                // X-Retry carries the number of timed-out attempts so far, so it is absent on the
                // first try.
                HttpRequestController.addHeader(connection, "X-Retry", retryVal);
            }

            // Add the WSSE authentication header if authentication is enabled
            if (request.cacheable && (auth != null && (auth.isEnabled() && auth instanceof EndpointProvider))) {
                // Only sent for cacheable requests whose auth toggle is enabled and also
                // implements EndpointProvider; the value is taken from getBaseUrl().
                EndpointProvider endpointProvider = (EndpointProvider)auth;
                clock.timeOffset.get();
                HttpRequestController.addHeader(connection, "X-WSSE", endpointProvider.getBaseUrl());
            }

            connection.setUseCaches(false); // prevent httpConnection from using Cache

            // Both the connect and read limits use the same growing value, so a slow read counts
            // as a timeout just like a slow connect.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // Stop processing if task is cancelled by User
            if (checkCancelled(request)) {
                return null;
            }

            // Add parameters and set request method to POST
            if (request.method == HttpMethod.POST) {
                logInfo(request, "Method", "POST");
                connection.setRequestMethod("POST");
                if (!StringUtils.isEmptyOrNullLiteral(paramsString, true)) {
                    // Content-Length and the streaming length use the UTF-8 byte count, not the
                    // character count; a two-character body such as "é1" is 3 bytes.
                    byte[] paramBytes = paramsString.getBytes("UTF-8");
                    int postDataLength = paramBytes.length;
                    connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                    // Print headers
                    logHeaders(connection.getRequestProperties(), request);

                    // setDoOutput and the fixed-length mode must be set before getOutputStream,
                    // which opens the connection.
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(postDataLength);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(paramsString);
                    writer.flush();
                    writer.close();
                    os.close();
                } else {
                    logHeaders(connection.getRequestProperties(), request);
                }
            } else {
                logHeaders(connection.getRequestProperties(), request);
            }

            // Stop processing if task is cancelled by User
            if (checkCancelled(request)) {
                return null;
            } else {
                // readResponse calls getResponseCode itself, which is the point where a GET is
                // actually sent.
                status.message = readResponse(connection);

                // Stop processing if task is cancelled by User
                if (checkCancelled(request)) {
                    return null;
                } else {
                    status.errorCode = connection.getResponseCode();

                    // Stop processing if task is cancelled by User
                    if (checkCancelled(request)) {
                        return null;
                    } else {
                        // An empty body leaves the HTTP code as the status; otherwise the code and
                        // detail come from ErrorParser reading the body.
                        if (StringUtils.isEmptyOrNullLiteral(status.message, true)) {
                            status.statusCode = status.errorCode;
                        } else {
                            status.statusCode = ErrorParser.getErrorCode(status.message);
                            status.detail = ErrorParser.getErrorMessage(status.message);
                        }

                        logInfo(request, "Response status", status.errorCode + "");
                        logInfo(request, "Response text", status.message);

                        // These four body codes cause a resync with the server's Date header,
                        // followed by one repeat of the same request.
                        if (status.statusCode == 100 || (status.statusCode == 101 || (status.statusCode == 1104 || status.statusCode == 1105))) {
                            logAssert(request, "Server Date", connection.getHeaderField("Date"));

                            // Sync the clock with the server only once, then repeat the request
                            if (!request.cancelled) {
                                String date = connection.getHeaderField("Date");
                                try {
                                    // Parsed with the RFC 1123 pattern and Locale.US so that day
                                    // and month names parse whatever the device locale is; a
                                    // missing header or parse error leaves the stored offset as it
                                    // was, but the request is still repeated.
                                    Date receivedServerTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date);
                                    Calendar deviceTime = Calendar.getInstance();

                                    long serverTimeSecs = receivedServerTime.getTime() / 1000L;
                                    long deviceTimeSecs = deviceTime.getTimeInMillis() / 1000L;
                                    // Example: server 1000 s and device 900 s give 1000 - (900 +
                                    // 40) = 60 s, stored as 60000 ms.
                                    long newOffsetSecs =  serverTimeSecs - (deviceTimeSecs + 40);

                                    logInfo(request, "Server time", String.valueOf(serverTimeSecs));
                                    logInfo(request, "Device time", String.valueOf(deviceTimeSecs));
                                    logInfo(request, "New offset", newOffsetSecs + "\n\n");

                                    clock.timeOffset.set(newOffsetSecs * 1000L); // must be set using milliseconds
                                } catch (Exception e) {
                                    // Do nothing
                                }

                                // Setting cancelled makes the nested call skip this branch, so the
                                // clock is resynced at most once per request; checkCancelled looks
                                // only at async, so the repeat still runs.
                                request.cancelled = true;
                                status = performRequest(request, paramsString);
                            }
                        } else {
                            if (status.errorCode == 202) {
                                if (request.method == HttpMethod.POST) {
                                    String requestKeyValue = null;
                                    try {
                                        requestKeyValue = new JSONObject(status.message).optString(requestKey);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (!StringUtils.isEmptyOrNullLiteral(requestKeyValue, true)) {
                                        // Later polls become a GET with request_key as the query
                                        // string, which the GET branch appends after "?".
                                        request.method = HttpMethod.GET;

                                        JsonObject json = new JsonObject();
                                        json.put(requestKey, requestKeyValue);
                                        paramsString = QueryBuilder.toQueryString(json);
                                    }
                                }

                                if (request.handler != null) {
                                    try {
                                        // The result is discarded; a parse failure is printed, and
                                        // GenericApi.reset still runs whenever a handler is set.
                                        GsonParser.fromJson(new JSONObject(status.message).optString("progress"), Progress.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    GenericApi.reset();
                                }

                                // Count this poll and reset the timeout counter before requesting again
                                request.retryCount++;
                                request.timeoutMillis = 0;
                                return performRequest(request, paramsString);
                            } else if (status.errorCode != 200 && status.statusCode == -1) {
                                status.statusCode = status.errorCode;
                            }
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            String className = e.getClass().getName();
            String exception = (e.getLocalizedMessage() != null) ? (className + " - " + e.getMessage()) : className;
            logInfo(request, "EXCEPTION", exception);

            // Allows 5 timeout retries; the sixth timeout ends with 408. The retry reuses the same
            // request, so the counter and the timeout grow together.
            if (request.timeoutMillis < 5) {
                request.timeoutMillis++;

                // Perform the same request again
                status = performRequest(request, paramsString);
            } else {
                status.statusCode = 408; // Request timeout
            }
        } catch (Exception e) {
            e.printStackTrace();

            String className = e.getClass().getName();
            String exception = (e.getLocalizedMessage() != null) ? (className + " - " + e.getMessage()) : className;
            logInfo(request, "EXCEPTION", exception);

            // 0 marks a failure with no HTTP result, such as a malformed URL or an I/O error.
            status.statusCode = 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // The counters are shared on the request, so frames of a polled or timed-out request
            // see nonzero values and skip this line; only a first, non-async attempt logs its end.
            if (!request.async && request.retryCount == 0 && request.timeoutMillis == 0) {
                this.logAssert(request, "Request end", "" + Calendar.getInstance().getTimeInMillis());
            }
        }

        return status;
    }

    private boolean checkCancelled(Request request) {
        boolean val = false;
        // Cancellation is judged only by request.async, so every async request stops at the first
        // checkpoint and performRequest returns null.
        if (request.async) {
            this.logAssert(request, "Request cancelled", "" + Calendar.getInstance().getTimeInMillis());
            val = true;
        }

        return val;
    }

    private static String readResponse(HttpURLConnection connection) throws Exception {
        // Codes 400 and above are read from the error stream, so error bodies still reach
        // ErrorParser; a null stream gives an empty string, and the HTTP code is then used as the
        // status.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
        if (in == null) {
            return "";
        }
        BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        int cp;
        StringBuffer buffer = new StringBuffer();
        // Reads one char at a time into a buffer until end of stream, so the whole body is held in
        // memory.
        while ((cp = rd.read()) != -1) {
            buffer.append((char) cp);
        }

        return buffer.toString();
    }

    private void logAssert(Request request, String tag, String message) {
        log(Log.ASSERT, request, tag, message);
    }

    private void logInfo(Request request, String tag, String message) {
        log(Log.INFO, request, tag, message);
    }

    private void log(int priority, Request request, String tag, String message) {
        // The log tag needs request.host to have at least six characters; a shorter host makes
        // substring throw.
        String log = "HTTPRequest " + request.url + " " + request.host.substring(0, 6); // 0-based index
        // Only prints when apiLog is Boolean.TRUE; a null value counts as off.
        if (Boolean.TRUE.equals(preferences.apiLog.getValue())) {
            Log.println(priority, log, tag + ": " + message);
        }
    }

    /**
     * Target type for parsing the "progress" field of a 202 reply body.
     */
    public static class Progress {

    }
}
