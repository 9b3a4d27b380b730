// Replacement for the Parse server that friend sharing talks to through the Parse Android SDK, on 127.0.0.1: keeps the objects the app saves and answers its queries from them.
package com.bridania.master.sharing;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The REST routes the SDK calls for saving and querying objects, under {@link #getUrl()}:
 * <ul>
 * <li>POST /classes/{className}: creates an object of the body's fields, answering 201
 * {"objectId","createdAt"}.</li>
 * <li>PUT /classes/{className}/{objectId}: sets the body's fields, answering {"updatedAt"}.</li>
 * <li>A query, which the SDK sends as POST /classes/{className} with "_method":"GET": the
 * objects that match "where" (a field equal to a value, or {"$in":[...]}), as
 * {"results":[...]}.</li>
 * </ul>
 * Other requests get Parse's error shape {"code","error"}. {@link #applyTo(Context)} points the
 * app's Parse server setting at this server.
 */
public final class ParseServer {

    private final HttpServer server;
    private final Map<String, List<JsonObject>> classes = new HashMap<>();

    public ParseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Writes the setting that MyApplication hands to Parse as its server.
     */
    public void applyTo(Context context) {
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("AP_PARSE_SERVER_URL", getUrl())
                .commit();
    }

    /**
     * The objects of a class as kept here.
     */
    public synchronized List<JsonObject> objects(String className) {
        final List<JsonObject> objects = classes.get(className);
        return objects == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(objects);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        final JsonObject body = readBody(exchange);
        String method = exchange.getRequestMethod();
        if (body.has("_method")) {
            method = body.remove("_method").getAsString();
        }

        if (path.length == 2 && path[0].equals("classes") && method.equals("GET")) {
            final JsonArray results = find(path[1], body);
            if (results == null) {
                error(exchange, 400, 102, "unsupported query");
                return;
            }
            final JsonObject answer = new JsonObject();
            answer.add("results", results);
            send(exchange, 200, answer);
        } else if (path.length == 2 && path[0].equals("classes") && method.equals("POST")) {
            send(exchange, 201, create(path[1], body));
        } else if (path.length == 3 && path[0].equals("classes") && method.equals("PUT")) {
            final JsonObject answer = update(path[1], path[2], body);
            if (answer == null) {
                error(exchange, 404, 101, "object not found for update");
                return;
            }
            send(exchange, 200, answer);
        } else {
            error(exchange, 404, 119, "unsupported: " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    private synchronized JsonObject create(String className, JsonObject fields) {
        final String now = now();
        final JsonObject object = fields.deepCopy();
        // Object ids here are ten lowercase hex characters cut from a UUID, while Parse Server
        // draws its ten characters from letters and digits.
        object.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        object.addProperty("createdAt", now);
        object.addProperty("updatedAt", now);
        List<JsonObject> objects = classes.get(className);
        if (objects == null) {
            objects = new ArrayList<>();
            classes.put(className, objects);
        }
        objects.add(object);

        final JsonObject answer = new JsonObject();
        answer.add("objectId", object.get("objectId"));
        answer.addProperty("createdAt", now);
        return answer;
    }

    private synchronized JsonObject update(String className, String objectId, JsonObject fields) {
        for (JsonObject object : objects(className)) {
            if (object.get("objectId").getAsString().equals(objectId)) {
                // Each sent value is stored as it is, so an operation such as {"__op":"Increment"}
                // or {"__op":"Delete"} becomes the field's value here, whereas Parse applies it to
                // the stored field.
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    object.add(field.getKey(), field.getValue());
                }
                final String now = now();
                object.addProperty("updatedAt", now);
                final JsonObject answer = new JsonObject();
                answer.addProperty("updatedAt", now);
                return answer;
            }
        }
        return null;
    }

    /**
     * The objects that match the query's "where"; null for a constraint this server doesn't know.
     */
    private synchronized JsonArray find(String className, JsonObject query) {
        JsonObject where = new JsonObject();
        // Only "where" is read: limit, skip, order and keys are ignored, so every match comes back
        // in saving order, unlike Parse, which applies them and returns at most 100 results by
        // default.
        if (query.has("where")) {
            final JsonElement element = query.get("where");
            // the SDK sends "where" as JSON text
            where = element.isJsonPrimitive() ? JsonParser.parseString(element.getAsString()).getAsJsonObject() : element.getAsJsonObject();
        }

        final JsonArray results = new JsonArray();
        for (JsonObject object : objects(className)) {
            boolean matches = true;
            for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
                final JsonElement value = object.get(constraint.getKey());
                final JsonElement wanted = constraint.getValue();
                if (wanted.isJsonObject()) {
                    final JsonObject operators = wanted.getAsJsonObject();
                    // Any object-valued constraint other than a lone $in, including a pointer
                    // compared for equality, makes the whole query fail with code 102 here, while
                    // Parse supports such constraints.
                    if (operators.size() != 1 || !operators.has("$in")) {
                        return null;
                    }
                    matches &= value != null && operators.getAsJsonArray("$in").contains(value);
                } else {
                    matches &= wanted.equals(value);
                }
            }
            if (matches) {
                results.add(object);
            }
        }
        return results;
    }

    private static String now() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        final InputStream in = exchange.getRequestBody();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        final String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        final JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", message);
        send(exchange, status, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        final byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
