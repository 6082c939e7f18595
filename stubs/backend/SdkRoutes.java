/*
 * Stand-in for the SDK's REST server (com.dalvomex, paths under /2.0/): objects of any class kept in
 * memory, batches, queries and counts, cloud functions, cloud config, templated mail (recorded, not
 * sent), receipt and subscription checks (a billing stand-in: never paid), payments and marketing
 * campaigns (analytics batches: AnalyticsRoutes). Errors are {"errorCode": n, "error": "message"}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class SdkRoutes {

    static final String ROOT = "/2.0/";
    static final int OBJECT_NOT_FOUND = 101;
    static final int INVALID_REQUEST = 107;
    static final int FUNCTION_NOT_FOUND = 141;
    static final int NOT_PAID = 402;

    private final JsonObject data;

    private SdkRoutes(JsonObject data) {
        this.data = data;
        store("classes");
        store("sentMails");
        store("payments");
        if (!data.has("cloudConfigs")) {
            JsonObject configs = new JsonObject();
            configs.addProperty("welcome_text", "欢迎光临");
            configs.addProperty("max_cart_items", 99);
            configs.addProperty("show_banner", true);
            data.add("cloudConfigs", configs);
        }
        if (!data.has("mailTemplates")) {
            JsonObject templates = new JsonObject();
            templates.addProperty("order_shipped", "{name}，您的订单 {order} 已发货。");
            templates.addProperty("welcome", "{name}，欢迎注册。");
            data.add("mailTemplates", templates);
        }
        if (!data.has("campaigns")) {
            JsonArray campaigns = new JsonArray();
            campaigns.add(campaign("c1", "新人礼包"));
            campaigns.add(campaign("c2", "满百减十"));
            data.add("campaigns", campaigns);
        }
    }

    static void register(BackendServer server) {
        final SdkRoutes routes = new SdkRoutes(server.data);
        server.route(ROOT + "classes/", routes::classes);
        server.route(ROOT + "batch", ex -> routes.batch(routes.requestJson(ex).getAsJsonObject()));
        server.route(ROOT + "functions/", routes::function);
        server.route(ROOT + "cconfigs/keys", ex -> routes.configs(routes.requestJson(ex).getAsJsonObject()));
        server.route(ROOT + "mails/sendByProvider",
                ex -> routes.sendMail(routes.requestJson(ex).getAsJsonObject()));
        server.route(ROOT + "IAP/Verify", ex -> routes.verifyReceipt(routes.requestJson(ex).getAsJsonObject()));
        server.route(ROOT + "google/getSubscription",
                ex -> routes.subscription(routes.requestJson(ex).getAsJsonObject()));
        server.route(ROOT + "payments", ex -> routes.record("payments", routes.requestJson(ex).getAsJsonArray()));
        server.route(ROOT + "campaigns", routes::campaigns);
    }

    private synchronized JsonArray campaigns(HttpExchange exchange) throws BackendServer.Reply {
        checkApp(exchange);
        return data.getAsJsonArray("campaigns");
    }

    // ---- objects ----

    private Object classes(HttpExchange exchange) throws Exception {
        JsonElement body = requestJson(exchange);
        String[] parts = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        String method = exchange.getRequestMethod();
        if (parts.length == 3 && "query".equals(parts[2]) && "POST".equals(method)) {
            return query(parts[1], body.getAsJsonObject());
        }
        String path = parts.length > 2 ? "classes/" + parts[1] + "/" + parts[2] : "classes/" + parts[1];
        return command(method, path, body);
    }

    /** One object request: method and "classes/{cls}[/{id}]". */
    private synchronized JsonObject command(String method, String path, JsonElement body)
            throws BackendServer.Reply {
        String[] parts = path.split("/");
        if (parts.length < 2 || !"classes".equals(parts[0]) || parts[1].isEmpty()) {
            throw error(404, INVALID_REQUEST, "No such path: " + path);
        }
        JsonObject objects = classStore(parts[1]);
        String id = parts.length > 2 ? parts[2] : null;
        JsonObject object = id == null ? null : objects.getAsJsonObject(id);
        String now = now();
        if ("POST".equals(method) && id == null) {
            object = new JsonObject();
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            object.addProperty("objectId", id);
            object.addProperty("createdAt", now);
            object.addProperty("updatedAt", now);
            apply(object, body.getAsJsonObject());
            objects.add(id, object);
            JsonObject reply = new JsonObject();
            reply.addProperty("objectId", id);
            reply.addProperty("createdAt", now);
            return reply;
        }
        if (id == null) {
            throw error(400, INVALID_REQUEST, method + " needs an object id");
        }
        if ("GET".equals(method)) {
            if (object == null) {
                throw error(404, OBJECT_NOT_FOUND, "Object not found: " + path);
            }
            return object;
        }
        if ("PUT".equals(method) || "DELETE".equals(method)) {
            if (object == null) {
                return number(0);
            }
            if ("DELETE".equals(method)) {
                objects.remove(id);
                return number(1);
            }
            apply(object, body.getAsJsonObject());
            object.addProperty("updatedAt", now);
            JsonObject reply = new JsonObject();
            reply.addProperty("updatedAt", now);
            return reply;
        }
        throw error(405, INVALID_REQUEST, method + " not allowed on " + path);
    }

    /** Sets each field; {"__op":"Delete"} removes it. */
    private static void apply(JsonObject object, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            JsonElement value = change.getValue();
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")) {
                if ("Delete".equals(value.getAsJsonObject().get("__op").getAsString())) {
                    object.remove(change.getKey());
                }
            } else {
                object.add(change.getKey(), value);
            }
        }
    }

    /** {"requests":[{method, path, body}]} → one reply per request, failures as error objects. */
    private JsonArray batch(JsonObject body) throws BackendServer.Reply {
        JsonArray requests = body.getAsJsonArray("requests");
        if (requests == null || requests.size() > 50) {
            throw error(400, INVALID_REQUEST, "A batch holds 1 to 50 requests.");
        }
        JsonArray replies = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            JsonElement requestBody = request.has("body") ? request.get("body") : new JsonObject();
            try {
                JsonObject reply = command(request.get("method").getAsString(),
                        request.get("path").getAsString(), requestBody);
                if (reply.has("number") && reply.get("number").getAsInt() == 0) {
                    reply = errorBody(OBJECT_NOT_FOUND, "Object not found: " + request.get("path").getAsString());
                }
                replies.add(reply);
            } catch (BackendServer.Reply reply) {
                replies.add((JsonObject) reply.body);
            }
        }
        return replies;
    }

    private synchronized JsonObject query(String className, JsonObject params) throws BackendServer.Reply {
        JsonObject where = new JsonObject();
        if (params.has("where")) {
            JsonElement w = params.get("where");
            where = (w.isJsonPrimitive() ? new JsonParser().parse(w.getAsString()) : w).getAsJsonObject();
        }
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : classStore(className).entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            if (matches(object, where)) {
                found.add(object);
            }
        }
        int limit = params.has("limit") ? params.get("limit").getAsInt() : 100;
        JsonArray results = new JsonArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            results.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        if (params.has("count") && params.get("count").getAsInt() == 1) {
            reply.addProperty("count", found.size());
        }
        return reply;
    }

    private static boolean matches(JsonObject object, JsonObject where) throws BackendServer.Reply {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement value = object.get(condition.getKey());
            JsonElement expected = condition.getValue();
            if (expected.isJsonObject() && !expected.getAsJsonObject().has("__type")) {
                for (Map.Entry<String, JsonElement> op : expected.getAsJsonObject().entrySet()) {
                    if (!test(op.getKey(), value, op.getValue())) {
                        return false;
                    }
                }
            } else if (!expected.equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(String op, JsonElement value, JsonElement operand) throws BackendServer.Reply {
        if ("$ne".equals(op)) {
            return !operand.equals(value);
        }
        if (value == null || value.isJsonNull()) {
            return false;
        }
        int c = compare(value, operand);
        switch (op) {
            case "$gt": return c > 0;
            case "$gte": return c >= 0;
            case "$lt": return c < 0;
            case "$lte": return c <= 0;
            default: throw error(400, INVALID_REQUEST, "Unknown operator " + op);
        }
    }

    /** Numbers by value; strings and dates ({"iso"}) by text. */
    private static int compare(JsonElement a, JsonElement b) {
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return text(a).compareTo(text(b));
    }

    private static String text(JsonElement e) {
        if (e.isJsonObject() && e.getAsJsonObject().has("iso")) {
            return e.getAsJsonObject().get("iso").getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- functions, config, mail ----

    private Object function(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring((ROOT + "functions/").length());
        JsonElement body = requestJson(exchange);
        JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonObject reply = new JsonObject();
        // Only the two functions named here exist, and they are computed right here. A real
        // cloud-function endpoint runs whatever functions were deployed for the app, but in this
        // stub any other name fails with FUNCTION_NOT_FOUND.
        if ("sum".equals(name)) {
            // {"numbers":[...]} → their sum
            double sum = 0;
            JsonArray numbers = params.has("numbers") ? params.getAsJsonArray("numbers") : new JsonArray();
            for (JsonElement n : numbers) {
                sum += n.getAsDouble();
            }
            reply.addProperty("result", sum);
        } else if ("greet".equals(name)) {
            // {"name": n} → "你好，n"
            if (!params.has("name")) {
                throw error(400, INVALID_REQUEST, "greet needs a name");
            }
            reply.addProperty("result", "你好，" + params.get("name").getAsString());
        } else {
            throw error(404, FUNCTION_NOT_FOUND, "No such function: " + name);
        }
        return reply;
    }

    /** [{"key","value"}] for the asked keys the server holds, or for all without "keys". */
    private synchronized JsonArray configs(JsonObject body) throws BackendServer.Reply {
        if (!body.has("appId") || body.get("appId").isJsonNull()) {
            throw error(400, INVALID_REQUEST, "appId is required");
        }
        JsonObject configs = data.getAsJsonObject("cloudConfigs");
        List<String> keys = new ArrayList<>();
        if (body.has("keys")) {
            for (JsonElement key : body.getAsJsonArray("keys")) {
                keys.add(key.getAsString());
            }
        } else {
            keys.addAll(configs.keySet());
        }
        JsonArray reply = new JsonArray();
        for (String key : keys) {
            if (configs.has(key)) {
                JsonObject item = new JsonObject();
                item.addProperty("key", key);
                item.add("value", configs.get(key));
                reply.add(item);
            }
        }
        return reply;
    }

    /** Fills the template with the params and records the mail; nothing is sent. */
    private synchronized JsonObject sendMail(JsonObject mail) throws BackendServer.Reply {
        String template = mail.has("template") ? mail.get("template").getAsString() : null;
        JsonObject templates = data.getAsJsonObject("mailTemplates");
        if (template == null || !templates.has(template)) {
            throw error(400, INVALID_REQUEST, "No such mail template: " + template);
        }
        JsonArray to = mail.getAsJsonArray("to");
        if (to == null || to.size() == 0 || !mail.has("from")) {
            throw error(400, INVALID_REQUEST, "A mail needs from and to");
        }
        String text = templates.get(template).getAsString();
        if (mail.has("params")) {
            for (Map.Entry<String, JsonElement> param : mail.getAsJsonObject("params").entrySet()) {
                text = text.replace("{" + param.getKey() + "}", param.getValue().getAsString());
            }
        }
        JsonObject sent = new JsonObject();
        sent.add("from", mail.get("from"));
        sent.add("to", to);
        sent.addProperty("template", template);
        sent.addProperty("text", text);
        data.getAsJsonArray("sentMails").add(sent);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    // ---- payments (billing stand-in) ----

    /** A well-formed receipt is answered "not paid"; this stand-in never sees a payment. */
    private JsonObject verifyReceipt(JsonObject receipt) throws BackendServer.Reply {
        if (!receipt.has("productId") || !receipt.has("purchaseToken")) {
            throw error(400, INVALID_REQUEST, "A receipt needs productId and purchaseToken");
        }
        throw error(402, NOT_PAID, "Receipt not paid: " + receipt.get("productId").getAsString());
    }

    private JsonObject subscription(JsonObject body) throws BackendServer.Reply {
        if (!body.has("subscriptionId") || !body.has("token")) {
            throw error(400, INVALID_REQUEST, "subscriptionId and token are required");
        }
        // Every well-formed request gets the same answer: paid and autoRenewing false,
        // expiryTimeMillis 0, and packageName echoed back or null. The token is never looked at. A
        // real subscription lookup reports the subscription's actual state.
        JsonObject reply = new JsonObject();
        reply.add("packageName", body.has("packageName") ? body.get("packageName") : JsonNull.INSTANCE);
        reply.add("subscriptionId", body.get("subscriptionId"));
        reply.addProperty("paid", false);
        reply.addProperty("autoRenewing", false);
        reply.addProperty("expiryTimeMillis", 0);
        return reply;
    }

    /** Keeps each item of the array under name; replies with how many. */
    private synchronized JsonObject record(String name, JsonArray items) {
        data.getAsJsonArray(name).addAll(items);
        return number(items.size());
    }

    // ---- helpers ----

    private JsonElement requestJson(HttpExchange exchange) throws Exception {
        checkApp(exchange);
        String body = BackendServer.body(exchange);
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            return new JsonParser().parse(body);
        } catch (RuntimeException e) {
            throw error(400, INVALID_REQUEST, "Invalid JSON body");
        }
    }

    /** Every SDK request names its app. */
    private void checkApp(HttpExchange exchange) throws BackendServer.Reply {
        String appId = exchange.getRequestHeaders().getFirst("X-ML-AppId");
        if (appId == null || appId.isEmpty()) {
            throw error(401, INVALID_REQUEST, "Missing app id");
        }
    }

    private JsonObject classStore(String className) {
        JsonObject classes = data.getAsJsonObject("classes");
        if (!classes.has(className)) {
            classes.add(className, new JsonObject());
        }
        return classes.getAsJsonObject(className);
    }

    private void store(String name) {
        if (!data.has(name)) {
            data.add(name, "classes".equals(name) ? new JsonObject() : new JsonArray());
        }
    }

    private static JsonObject campaign(String id, String name) {
        JsonObject campaign = new JsonObject();
        campaign.addProperty("id", id);
        campaign.addProperty("name", name);
        return campaign;
    }

    private static JsonObject number(int n) {
        JsonObject reply = new JsonObject();
        reply.add("number", new JsonPrimitive(n));
        return reply;
    }

    private static JsonObject errorBody(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("error", message);
        return body;
    }

    private static BackendServer.Reply error(int status, int code, String message) {
        return new BackendServer.Reply(status, errorBody(code, message));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
