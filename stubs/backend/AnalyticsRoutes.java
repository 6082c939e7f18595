/*
 * Stand-in for the SDK's analytics and crash-report server: keeps, in memory under
 * data.analytics, the session and page events with their device records (POST
 * /2.0/analytics/events), the custom and game events (POST /2.0/analytics/batch; kept by kind,
 * known by the field each kind has: eventId, missionId, transactionId, operateType) and the crash
 * reports (POST /2.0/analytics/json) it is sent; a GET on the same path answers what it holds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsRoutes {

    static final String EVENTS = "/2.0/analytics/events";
    static final String BATCH = "/2.0/analytics/batch";
    static final String CRASHES = "/2.0/analytics/json";
    /** A batch event's kind by the field only that kind has: {field, kind}. */
    static final String[][] BATCH_KINDS = {{"eventId", "events"}, {"missionId", "missions"},
            {"transactionId", "purchases"}, {"operateType", "currencies"}};

    static void register(final BackendServer server) {
        final JsonObject store = new JsonObject();
        for (String kind : new String[]{"devices", "sessions", "pages", "events", "missions",
                "purchases", "currencies", "crashes"}) {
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
                    return held(store, "events", "missions", "purchases", "currencies");
                }
                JsonArray events = array(parse(exchange), "events");
                List<String> kinds = new ArrayList<>();
                for (JsonElement event : events) {
                    kinds.add(kindOf(object(event)));
                }
                synchronized (store) {
                    for (int i = 0; i < events.size(); i++) {
                        store.getAsJsonArray(kinds.get(i)).add(events.get(i));
                    }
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

    private static String kindOf(JsonObject event) throws BackendServer.Reply {
        for (String[] kind : BATCH_KINDS) {
            if (event.has(kind[0])) {
                return kind[1];
            }
        }
        throw error("An event of no known kind (no eventId).");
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
        body.put("errorCode", SdkRoutes.INVALID_REQUEST);
        body.put("error", message);
        return new BackendServer.Reply(400, body);
    }
}
