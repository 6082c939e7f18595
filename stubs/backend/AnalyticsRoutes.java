/*
 * Stand-in for the SDK's analytics and crash-report server: keeps, in memory under
 * data.analytics, the session and page events with their device records (POST
 * /2.0/analytics/events), the custom events (POST /2.0/analytics/batch) and the crash reports
 * (POST /2.0/analytics/json) it is sent; a GET on the same path answers what it holds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsRoutes {

    static final String EVENTS = "/2.0/analytics/events";
    static final String BATCH = "/2.0/analytics/batch";
    static final String CRASHES = "/2.0/analytics/json";

    static void register(final BackendServer server) {
        final JsonObject store = new JsonObject();
        for (String kind : new String[]{"devices", "sessions", "pages", "events", "crashes"}) {
            store.add(kind, new JsonArray());
        }
        server.data.add("analytics", store);

        server.route(EVENTS, new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("GET".equals(exchange.getRequestMethod())) {
                    return held(store, "devices", "sessions", "pages");
                }
                JsonObject envelope = object(parse(exchange));
                JsonArray sessions = array(envelope.get("sessions"), "sessions");
                JsonArray pages = array(envelope.get("pages"), "pages");
                synchronized (store) {
                    store.getAsJsonArray("devices").add(object(envelope.get("device")));
                    store.getAsJsonArray("sessions").addAll(sessions);
                    store.getAsJsonArray("pages").addAll(pages);
                }
                return count(sessions.size() + pages.size());
            }
        });
        server.route(BATCH, new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("GET".equals(exchange.getRequestMethod())) {
                    return held(store, "events");
                }
                JsonArray events = array(parse(exchange), "events");
                for (JsonElement event : events) {
                    if (!object(event).has("eventId")) {
                        throw error("An event has no eventId.");
                    }
                }
                synchronized (store) {
                    store.getAsJsonArray("events").addAll(events);
                }
                return count(events.size());
            }
        });
        server.route(CRASHES, new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("GET".equals(exchange.getRequestMethod())) {
                    return held(store, "crashes");
                }
                JsonArray crashes = array(object(parse(exchange)).get("crashes"), "crashes");
                synchronized (store) {
                    store.getAsJsonArray("crashes").addAll(crashes);
                }
                return count(crashes.size());
            }
        });
    }

    private static JsonElement parse(HttpExchange exchange) throws Exception {
        try {
            return new JsonParser().parse(BackendServer.body(exchange));
        } catch (RuntimeException e) {
            throw error("The body is not JSON: " + e.getMessage());
        }
    }

    private static JsonObject object(JsonElement element) throws BackendServer.Reply {
        if (element == null || !element.isJsonObject()) {
            throw error("A JSON object was expected.");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonElement element, String what) throws BackendServer.Reply {
        if (element == null || !element.isJsonArray()) {
            throw error("No " + what + " array sent.");
        }
        return element.getAsJsonArray();
    }

    private static JsonObject held(JsonObject store, String... kinds) {
        JsonObject answer = new JsonObject();
        synchronized (store) {
            for (String kind : kinds) {
                answer.add(kind, store.getAsJsonArray(kind).deepCopy());
            }
        }
        return answer;
    }

    private static Map<String, Object> count(int received) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", received);
        return answer;
    }

    /** The SDK's error reply: {"errorCode": 107, "error": message}, HTTP 400. */
    private static BackendServer.Reply error(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", 107);
        body.put("error", message);
        return new BackendServer.Reply(400, body);
    }
}
