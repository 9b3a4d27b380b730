// Replacement for the translation bundle host: GET /android and the bundle files it points to, on 127.0.0.1.
package co.ralverio.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Serves the bundles put into it. GET /android describes the newest one
 * ({"body":{"entries":"<version>","locale":"<bundle url>"}}), GET /bundles/<version> returns its
 * JSON. The base URL goes into the SDK's custom environment setting.
 */
public final class BundleServer {
    private final HttpServer server;
    private final TreeMap<Long, String> bundles = new TreeMap<>();
    private int errorCode;

    public BundleServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/android", this::describe);
        server.createContext("/bundles/", this::bundle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * json is the bundle file: a list of {"locale","isDefault","entries":[{"type","key","value"}]}.
     */
    public synchronized void putBundle(long version, String json) {
        bundles.put(version, json);
    }

    /**
     * From now on GET /android answers this HTTP code with an error body; 0 answers normally again.
     */
    public synchronized void answerError(int code) {
        errorCode = code;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void describe(HttpExchange exchange) throws IOException {
        if (errorCode != 0) {
            send(exchange, errorCode, "{\"error\":{\"code\":" + errorCode + ",\"message\":\"Bundle server error\",\"override\":true}}");
        } else if (bundles.isEmpty()) {
            send(exchange, 200, "{}");
        } else {
            long version = bundles.lastKey();
            send(exchange, 200, "{\"body\":{\"entries\":\"" + version + "\",\"locale\":\"" + getUrl() + "/bundles/" + version + "\"}}");
        }
    }

    private synchronized void bundle(HttpExchange exchange) throws IOException {
        String json = null;
        try {
            json = bundles.get(Long.parseLong(exchange.getRequestURI().getPath().substring("/bundles/".length())));
        } catch (NumberFormatException e) {
            // answered as not found
        }
        if (json == null) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No such bundle\",\"override\":true}}");
        } else {
            send(exchange, 200, json);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
