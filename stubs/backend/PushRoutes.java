/*
 * Stand-in for the SDK's push server (com.dalvomex's own channel, "lpns"): the HTTP paths
 * gopush/server/get (the comet node for a topic) and gopush/msg/get (a topic's messages after an id),
 * and the comet node itself, a TCP listener on a free loopback port started on first use. A client
 * subscribes with "*3\r\n$3\r\nsub\r\n$<n>\r\n<topic>\r\n$<n>\r\n<heartbeat>\r\n" and gets "+h"; each
 * heartbeat byte 'h' is answered "+h"; a message goes out as "$<length>\r\n<json>\r\n". Messages are
 * posted with POST gopush/msg/push?k=<topic>[&public=true] (body: the message JSON) or push(...);
 * every message is kept for the offline pull and sent to the topic's open connections.
 * Replies: {"success": bool, "code": int, "msg": text, "data": {...}}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PushRoutes {

    static final String ROOT = SdkRoutes.ROOT + "gopush/";
    static final int BAD_REQUEST = 1;
    static final int NO_APP = 2;

    private static final Map<BackendServer, PushRoutes> ROUTES =
            Collections.synchronizedMap(new WeakHashMap<BackendServer, PushRoutes>());

    /** data "pushMessages": {topic: [{"id", "message", "public"}...]} */
    private final JsonObject messages;
    private final List<Connection> connections = new ArrayList<>();
    private ServerSocket node;
    private long lastId;

    private PushRoutes(JsonObject data) {
        if (!data.has("pushMessages")) {
            data.add("pushMessages", new JsonObject());
        }
        messages = data.getAsJsonObject("pushMessages");
    }

    static void register(BackendServer server) {
        final PushRoutes routes = new PushRoutes(server.data);
        ROUTES.put(server, routes);
        server.route(ROOT + "server/get", routes::serverGet);
        server.route(ROOT + "msg/get", routes::messagesGet);
        server.route(ROOT + "msg/push", routes::messagePush);
    }

    /** The push server of a running backend. */
    public static PushRoutes of(BackendServer server) {
        return ROUTES.get(server);
    }

    // ---- HTTP ----

    private JsonObject serverGet(HttpExchange exchange) throws Exception {
        JsonObject error = check(exchange);
        if (error != null) {
            return error;
        }
        JsonArray servers = new JsonArray();
        servers.add("localhost:" + nodePort());
        JsonObject data = new JsonObject();
        data.add("server", servers);
        return reply(data);
    }

    private JsonObject messagesGet(HttpExchange exchange) throws Exception {
        JsonObject error = check(exchange);
        if (error != null) {
            return error;
        }
        Map<String, String> params = query(exchange);
        long after;
        try {
            after = Long.parseLong(params.containsKey("m") ? params.get("m") : "0");
        } catch (NumberFormatException e) {
            return failure(BAD_REQUEST, "m is not a message id");
        }
        JsonObject data = new JsonObject();
        data.add("messages", messagesAfter(params.get("k"), after));
        return reply(data);
    }

    private JsonObject messagePush(HttpExchange exchange) throws Exception {
        JsonObject error = check(exchange);
        if (error != null) {
            return error;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            return failure(BAD_REQUEST, "POST the message");
        }
        JsonElement body = new JsonParser().parse(BackendServer.body(exchange));
        if (!body.isJsonObject()) {
            return failure(BAD_REQUEST, "The message is not a JSON object");
        }
        Map<String, String> params = query(exchange);
        JsonObject message = push(params.get("k"), body.getAsJsonObject(),
                "true".equals(params.get("public")));
        JsonObject data = new JsonObject();
        data.add("id", message.get("id"));
        return reply(data);
    }

    /** A failure reply when the app id header or the topic k is missing. */
    private static JsonObject check(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("X-ML-AppId");
        if (appId == null || appId.isEmpty()) {
            return failure(NO_APP, "Missing app id");
        }
        String topic = query(exchange).get("k");
        if (topic == null || topic.isEmpty()) {
            return failure(BAD_REQUEST, "k (the topic) is needed");
        }
        return null;
    }

    /** The query string's parameters (a posted message is the body, whatever its content type). */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JsonObject reply(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        return reply;
    }

    // ---- messages ----

    /**
     * Keeps the message for topic and sends it to the topic's open connections; returns it as
     * kept: {"id", "message", "public"}.
     */
    public JsonObject push(String topic, JsonObject message, boolean isPublic) {
        JsonObject kept = new JsonObject();
        List<Connection> receivers = new ArrayList<>();
        synchronized (this) {
            kept.addProperty("id", nextId());
            kept.add("message", message);
            kept.addProperty("public", isPublic);
            if (!messages.has(topic)) {
                messages.add(topic, new JsonArray());
            }
            messages.getAsJsonArray(topic).add(kept);
            for (Connection connection : connections) {
                if (topic.equals(connection.topic)) {
                    receivers.add(connection);
                }
            }
        }
        String json = kept.toString();
        for (Connection connection : receivers) {
            connection.send("$" + json.getBytes(StandardCharsets.UTF_8).length + "\r\n" + json + "\r\n");
        }
        return kept;
    }

    /**
     * Ids grow with time, so they keep growing across restarts of this in-memory server, and are
     * spaced so that "last id + 1", where the client resumes, is never another message's id.
     */
    private long nextId() {
        lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1000);
        return lastId;
    }

    private synchronized JsonArray messagesAfter(String topic, long after) {
        JsonArray list = new JsonArray();
        JsonArray kept = messages.getAsJsonArray(topic);
        if (kept != null) {
            for (JsonElement message : kept) {
                if (message.getAsJsonObject().get("id").getAsLong() > after) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    // ---- comet node ----

    private synchronized int nodePort() throws IOException {
        if (node == null) {
            node = new ServerSocket();
            node.bind(new InetSocketAddress("localhost", 0));
            final ServerSocket listener = node;
            Thread accept = new Thread(() -> {
                while (!listener.isClosed()) {
                    try {
                        new Connection(listener.accept()).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }, "push-node");
            accept.setDaemon(true);
            accept.start();
        }
        return node.getLocalPort();
    }

    /** How many connections have subscribed topic. */
    public synchronized int subscribers(String topic) {
        int count = 0;
        for (Connection connection : connections) {
            if (topic.equals(connection.topic)) {
                count++;
            }
        }
        return count;
    }

    /** The node closes topic's connections. */
    public void disconnect(String topic) {
        for (Connection connection : snapshot()) {
            if (topic.equals(connection.topic)) {
                connection.close();
            }
        }
    }

    /** Stops the node and closes its connections. */
    public void close() {
        synchronized (this) {
            if (node != null) {
                try {
                    node.close();
                } catch (IOException e) {
                    // already closed
                }
                node = null;
            }
        }
        for (Connection connection : snapshot()) {
            connection.close();
        }
    }

    private synchronized List<Connection> snapshot() {
        return new ArrayList<>(connections);
    }

    /** One client socket: its subscription, then heartbeats until it closes. */
    private class Connection extends Thread {

        private final Socket socket;
        private OutputStream out;
        private volatile String topic;

        Connection(Socket socket) {
            super("push-node-connection");
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                List<String> command = readCommand(in);
                if (command == null || command.size() < 2 || !"sub".equals(command.get(0))
                        || command.get(1).isEmpty()) {
                    send("-p\r\n");
                    close();
                    return;
                }
                synchronized (PushRoutes.this) {
                    topic = command.get(1);
                    connections.add(this);
                }
                send("+h\r\n");
                int c;
                while ((c = in.read()) != -1) {
                    if (c == 'h') {
                        send("+h\r\n");
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            close();
        }

        /** "*<n>" then n times "$<length>" and the text; null when the stream does not hold that. */
        private List<String> readCommand(BufferedReader in) throws IOException {
            String head = in.readLine();
            if (head == null || !head.startsWith("*")) {
                return null;
            }
            List<String> parts = new ArrayList<>();
            try {
                int count = Integer.parseInt(head.substring(1));
                for (int i = 0; i < count; i++) {
                    String length = in.readLine();
                    String text = in.readLine();
                    if (length == null || text == null || !length.startsWith("$")
                            || Integer.parseInt(length.substring(1)) != text.getBytes(StandardCharsets.UTF_8).length) {
                        return null;
                    }
                    parts.add(text);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return parts;
        }

        void send(String text) {
            try {
                synchronized (socket) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            synchronized (PushRoutes.this) {
                connections.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
