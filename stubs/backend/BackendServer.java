/*
 * Stand-in for the shop's backend server, which can't be had here: one small HTTP server on the
 * JDK's com.sun.net.httpserver, JSON through Gson, data held in memory and seeded from
 * stubs/backend/seed.json. Each area registers its paths through route(...).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    /** The seeded data, kept and changed in memory. */
    public final JsonObject data;

    private BackendServer(int port) throws IOException {
        data = loadSeed();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        FileRoutes.register(this);
        http.setExecutor(Executors.newCachedThreadPool());
        SdkRoutes.register(this);
        ShopRoutes.register(this);
        UserRoutes.register(this);
        PushRoutes.register(this);
        AnalyticsRoutes.register(this);
        OrderRoutes.register(this);
        CommonRoutes.register(this);
        CatalogRoutes.register(this);
        AccountRoutes.register(this);
        CartRoutes.register(this);
        ReserveRoutes.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("backend listening on localhost:" + port);
    }

    private static JsonObject loadSeed() throws IOException {
        File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** The held list under key; an empty one is made and kept when the seed has none. */
    public JsonArray list(String key) {
        synchronized (data) {
            if (!data.has(key)) {
                data.add(key, new JsonArray());
            }
            return data.getAsJsonArray(key);
        }
    }

    /** A path's answer: returns the object to send as JSON, or throws Reply for an error status. */
    public interface Route {
        Object handle(HttpExchange exchange) throws Exception;
    }

    /** An error reply with its HTTP status and JSON body. */
    public static class Reply extends Exception {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public void route(String path, final Route route) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                Object body;
                try {
                    body = route.handle(exchange);
                } catch (Reply reply) {
                    status = reply.status;
                    body = reply.body;
                } catch (Exception e) {
                    status = 500;
                    Map<String, Object> error = new LinkedHashMap<>();
                    error.put("error", String.valueOf(e));
                    body = error;
                }
                byte[] bytes = body instanceof byte[] ? (byte[]) body
                        : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
                // A route that names its own content type (a web page) keeps it.
                if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
                    exchange.getResponseHeaders().set("Content-Type",
                            body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    public static byte[] bodyBytes(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(bodyBytes(exchange), StandardCharsets.UTF_8);
    }

    /** The query string's parameters, and those of a form-encoded body. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body(exchange), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
