// Replacement for the audio-tone backend: stores applications, contents and rules by token, answers ApiClient's routes on 127.0.0.1 and keeps the logs it is sent.
package com.garmevel.sdk.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ToneBackendServer {

    private final HttpServer server;

    /**
     * Token to {"application":{...},"contents":[...],"rules":[...],"logs":[...]}.
     */
    private final Map<String, JsonObject> apps = new HashMap<>();

    public ToneBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Settings as ApplicationResponse's apps items; contents and rules of the token are kept.
     */
    public synchronized void putApplication(String token, String json) {
        app(token).add("application", JsonParser.parseString(json));
    }

    /**
     * A ContentResponse item; its toneId activates it and "preload":true lists it in the preloads.
     */
    public synchronized void putContent(String token, String json) {
        app(token).getAsJsonArray("contents").add(JsonParser.parseString(json));
    }

    /**
     * A RulesResponse item.
     */
    public synchronized void putRule(String token, String json) {
        app(token).getAsJsonArray("rules").add(JsonParser.parseString(json));
    }

    public synchronized JsonArray getLogs(String token) {
        return app(token).getAsJsonArray("logs").deepCopy();
    }

    private JsonObject app(String token) {
        if (!apps.containsKey(token)) {
            JsonObject app = new JsonObject();
            app.add("application", new JsonObject());
            for (String list : new String[] {"contents", "rules", "logs"}) {
                app.add(list, new JsonArray());
            }
            apps.put(token, app);
        }
        return apps.get(token);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject app = apps.get(exchange.getRequestHeaders().getFirst("X-Api-Token"));
        String path = exchange.getRequestURI().getPath();
        String list = null;
        JsonArray items = new JsonArray();
        int status = 200;

        if (app == null) {
            status = 401;
        } else if (path.equals("/logs") && exchange.getRequestMethod().equals("POST")) {
            app.getAsJsonArray("logs").addAll(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray());
        } else if (path.equals("/application")) {
            list = "apps";
            items.add(app.get("application"));
        } else if (path.equals("/rules")) {
            list = "rules";
            items = app.getAsJsonArray("rules");
        } else if (path.equals("/preloads") || path.startsWith("/content/")) {
            list = "contents";
            for (JsonElement content : app.getAsJsonArray("contents")) {
                JsonObject item = content.getAsJsonObject();
                if (path.equals("/preloads") ? item.has("preload") && item.get("preload").getAsBoolean()
                        : path.equals("/content/" + item.get("toneId").getAsLong())) {
                    items.add(item);
                }
            }
        } else {
            status = 404;
        }

        if (list == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            JsonObject data = new JsonObject();
            data.add(list, items);
            JsonObject body = new JsonObject();
            body.add("data", data);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
