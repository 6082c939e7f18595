/*
 * Stand-in for the backend's reservation service, part of the BackendServer stand-in: the paths
 * ReserveApi calls under /reserve/. Data from seed.json's reserve* keys, held and changed in memory:
 *   reserveCategories  categories; "parentId" names the parent, "flag" 0 marks a leaf
 *   reserveItems       reservable items by "categoryId", each with its day's time "slots"
 *                      (seconds from the day's start, "capacity" places) and its form's "customAttrs"
 *   reserveStores      stores, with the "itemIds" they serve
 *   reserveVouchers    vouchers, with the "itemIds" they are for
 *   reserveReviews     reviews, by "itemId"
 *   reserveAreas       recommendation areas by "name", with the "itemIds" they show
 * Items are listed by category (its own and its child categories'), or searched by a keyword in
 * their name or subtitle, in the order a "sort" field names ("-" first: descending).
 * Orders are kept in memory. A slot whose places are taken refuses an order with code 623 (time
 * full); a closed item (openUp 1) answers the order without a bill number. An order's "voucherId",
 * one of the item's vouchers the ordering user took, comes off the deposit it pays.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class ReserveRoutes {

    /** The error code the app reads as "this time slot is full". */
    static final int TIME_FULL = 623;

    private final BackendServer server;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** Voucher id to the ids of the users who took it. */
    private final Map<String, Set<String>> received = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    private ReserveRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final ReserveRoutes routes = new ReserveRoutes(server);
        server.route("/reserve/categories", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String id = rest(exchange, "/reserve/categories");
                if (id != null) {
                    return routes.find("reserveCategories", id);
                }
                String parentId = BackendServer.params(exchange).get("parentId");
                return routes.select("reserveCategories", "parentId", parentId == null || parentId.isEmpty() ? null : parentId);
            }
        });
        server.route("/reserve/items", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String id = rest(exchange, "/reserve/items");
                if (id != null) {
                    return routes.find("reserveItems", id);
                }
                Map<String, String> params = BackendServer.params(exchange);
                return routes.items(params.get("categoryId"), null, params.get("sort"));
            }
        });
        server.route("/reserve/search", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.items(null, BackendServer.params(exchange).get("keyword"), null);
            }
        });
        server.route("/reserve/areas", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.area(String.valueOf(rest(exchange, "/reserve/areas")));
            }
        });
        server.route("/reserve/slots", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                Map<String, String> params = BackendServer.params(exchange);
                return routes.slots(params.get("itemId"), params.get("day"));
            }
        });
        server.route("/reserve/stores", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.forItem("reserveStores", BackendServer.params(exchange).get("itemId"));
            }
        });
        server.route("/reserve/vouchers", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                Map<String, String> params = BackendServer.params(exchange);
                String rest = rest(exchange, "/reserve/vouchers");
                if (rest != null && rest.endsWith("/receive") && "POST".equals(exchange.getRequestMethod())) {
                    return routes.receive(rest.substring(0, rest.indexOf('/')), params.get("userId"));
                }
                if ("mine".equals(rest)) {
                    return routes.memberVouchers(params.get("itemId"), params.get("userId"));
                }
                return routes.vouchers(params.get("itemId"), params.get("userId"));
            }
        });
        server.route("/reserve/reviews", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                Map<String, String> params = BackendServer.params(exchange);
                return routes.reviews(params.get("itemId"), intParam(params, "page", 0), intParam(params, "size", 10));
            }
        });
        server.route("/reserve/orders", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("POST".equals(exchange.getRequestMethod())) {
                    return routes.createOrder(new JsonParser().parse(BackendServer.body(exchange)).getAsJsonObject(),
                            BackendServer.params(exchange).get("userId"));
                }
                JsonObject order = routes.orders.get(String.valueOf(rest(exchange, "/reserve/orders")));
                if (order == null) {
                    throw new BackendServer.Reply(404, error(404, "no such order"));
                }
                return order;
            }
        });
    }

    /** The path after the context and a slash, or null when there is none. */
    private static String rest(HttpExchange exchange, String context) {
        String path = exchange.getRequestURI().getPath();
        return path.length() > context.length() + 1 ? path.substring(context.length() + 1) : null;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("error", message);
        return error;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject find(String key, String id) throws BackendServer.Reply {
        for (JsonElement element : server.list(key)) {
            if (id.equals(text(element.getAsJsonObject(), "id")) || id.equals(text(element.getAsJsonObject(), "objectId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new BackendServer.Reply(404, error(404, "not found: " + id));
    }

    private JsonArray select(String key, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.list(key)) {
            String own = text(element.getAsJsonObject(), field);
            if (value == null ? own == null : value.equals(own)) {
                result.add(element);
            }
        }
        return result;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** Items of a category or its child categories, whose name or subtitle holds the keyword. */
    private List<JsonObject> items(String categoryId, String keyword, final String sort) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : server.list("reserveItems")) {
            JsonObject item = element.getAsJsonObject();
            String own = text(item, "categoryId");
            JsonArray category = select("reserveCategories", "id", own);
            boolean inCategory = empty(categoryId) || categoryId.equals(own)
                    || (category.size() > 0 && categoryId.equals(text(category.get(0).getAsJsonObject(), "parentId")));
            String words = text(item, "name") + " " + text(item, "subTitle");
            if (inCategory && (empty(keyword) || words.contains(keyword))) {
                result.add(item);
            }
        }
        if (!empty(sort)) {
            final String field = sort.replace("-", "");
            Collections.sort(result, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int order = Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble());
                    return sort.startsWith("-") ? -order : order;
                }
            });
        }
        return result;
    }

    /** A recommendation area with its items, under the result list named for it. */
    private JsonObject area(String name) throws BackendServer.Reply {
        JsonArray areas = select("reserveAreas", "name", name);
        if (areas.size() == 0) {
            throw new BackendServer.Reply(404, error(404, "no such area: " + name));
        }
        JsonObject found = areas.get(0).getAsJsonObject().deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement id : found.remove("itemIds").getAsJsonArray()) {
            items.add(find("reserveItems", id.getAsString()));
        }
        JsonObject result = new JsonObject();
        result.add(name + "Results", items);
        found.add("result", result);
        return found;
    }

    private JsonArray forItem(String key, String itemId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.list(key)) {
            JsonArray itemIds = element.getAsJsonObject().getAsJsonArray("itemIds");
            if (itemIds != null && itemIds.contains(new JsonParser().parse('"' + itemId + '"'))) {
                result.add(element);
            }
        }
        return result;
    }

    /** Places taken in an item's slot on a day, by the orders kept. */
    private int booked(String itemId, String day, long startOffset) {
        int taken = 0;
        for (JsonObject order : orders.values()) {
            if (itemId.equals(text(order, "itemId")) && day.equals(text(order, "reserveDate"))
                    && order.get("startOffset").getAsLong() == startOffset) {
                taken += order.has("personCount") ? order.get("personCount").getAsInt() : 1;
            }
        }
        return taken;
    }

    private List<Map<String, Object>> slots(String itemId, String day) throws BackendServer.Reply {
        JsonObject item = find("reserveItems", itemId);
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement element : item.getAsJsonArray("slots")) {
            JsonObject slot = element.getAsJsonObject();
            long start = slot.get("startOffset").getAsLong();
            int left = slot.get("capacity").getAsInt() - booked(itemId, day, start);
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("startOffset", start);
            state.put("endOffset", slot.get("endOffset").getAsLong());
            state.put("person", Math.max(left, 0));
            state.put("full", left <= 0);
            result.add(state);
        }
        return result;
    }

    private JsonArray vouchers(String itemId, String userId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : forItem("reserveVouchers", itemId)) {
            JsonObject voucher = element.getAsJsonObject().deepCopy();
            Set<String> users = received.get(text(voucher, "objectId"));
            voucher.addProperty("get", userId != null && users != null && users.contains(userId));
            result.add(voucher);
        }
        return result;
    }

    /**
     * The item's vouchers the user took whose threshold (man-jian) the item's deposit reaches, as
     * the member's usable vouchers.
     */
    private JsonArray memberVouchers(String itemId, String userId) throws BackendServer.Reply {
        long deposit = find("reserveItems", itemId).get("deposit").getAsLong();
        String[][] names = {{"name", "voucherName"}, {"faceValue", "voucherFaceValue"}, {"useType", "voucherUseType"},
                {"effectiveTimes", "voucherEffectiveTimes"}};
        JsonArray result = new JsonArray();
        for (JsonElement element : forItem("reserveVouchers", itemId)) {
            JsonObject member = element.getAsJsonObject().deepCopy();
            Set<String> users = received.get(text(member, "objectId"));
            boolean reached = !member.has("manJianMoney") || deposit >= member.get("manJianMoney").getAsLong();
            if (users != null && users.contains(userId) && reached) {
                for (String[] name : names) {
                    member.add(name[1], member.remove(name[0]));
                }
                member.addProperty("status", 2);
                result.add(member);
            }
        }
        return result;
    }

    private Map<String, Object> receive(String voucherId, String userId) throws BackendServer.Reply {
        if (userId == null || userId.isEmpty()) {
            throw new BackendServer.Reply(401, error(401, "not signed in"));
        }
        find("reserveVouchers", voucherId);
        Set<String> users = received.get(voucherId);
        if (users == null) {
            received.putIfAbsent(voucherId, new CopyOnWriteArraySet<String>());
            users = received.get(voucherId);
        }
        if (!users.add(userId)) {
            throw new BackendServer.Reply(409, error(409, "already received"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("objectId", voucherId);
        reply.put("get", true);
        return reply;
    }

    private Map<String, Object> reviews(String itemId, int page, int size) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : select("reserveReviews", "itemId", itemId)) {
            all.add(element.getAsJsonObject());
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong());
            }
        });
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("count", all.size());
        int from = Math.min(page * size, all.size());
        reply.put("results", all.subList(from, Math.min(from + size, all.size())));
        return reply;
    }

    private synchronized JsonObject createOrder(JsonObject order, String userId) throws BackendServer.Reply {
        String itemId = text(order, "itemId");
        String day = text(order, "reserveDate");
        if (itemId == null || day == null || text(order, "phone") == null) {
            throw new BackendServer.Reply(400, error(400, "item, day and phone are needed"));
        }
        JsonObject item = find("reserveItems", itemId);
        order.addProperty("itemName", text(item, "name"));
        order.addProperty("cancelAble", item.has("cancelAble") ? item.get("cancelAble").getAsInt() : 0);
        order.addProperty("changeTimesLimit", item.has("changeTimesLimit") ? item.get("changeTimesLimit").getAsLong() : 0);
        if (item.has("openUp") && item.get("openUp").getAsInt() == 1) {
            // The shop is closed: the order is answered but not made.
            return order;
        }
        long start = order.get("startOffset").getAsLong();
        JsonObject slot = null;
        for (JsonElement element : item.getAsJsonArray("slots")) {
            if (element.getAsJsonObject().get("startOffset").getAsLong() == start) {
                slot = element.getAsJsonObject();
            }
        }
        if (slot == null) {
            throw new BackendServer.Reply(400, error(400, "no such time slot"));
        }
        int persons = order.has("personCount") ? order.get("personCount").getAsInt() : 1;
        if (booked(itemId, day, start) + persons > slot.get("capacity").getAsInt()) {
            throw new BackendServer.Reply(400, error(TIME_FULL, "time full"));
        }
        int number = orderCount.incrementAndGet();
        long now = System.currentTimeMillis();
        order.addProperty("id", "ro" + number);
        order.addProperty("billNum", "R" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%04d", number));
        long pay = item.get("deposit").getAsLong();
        String voucherId = text(order, "voucherId");
        if (voucherId != null) {
            JsonObject voucher = null;
            for (JsonElement element : memberVouchers(itemId, userId)) {
                if (voucherId.equals(text(element.getAsJsonObject(), "objectId"))) {
                    voucher = element.getAsJsonObject();
                }
            }
            if (voucher == null) {
                throw new BackendServer.Reply(400, error(400, "voucher not usable: " + voucherId));
            }
            pay = voucher.get("voucherType").getAsInt() == 0 ? Math.max(0, pay - voucher.get("voucherFaceValue").getAsLong())
                    : Math.round(pay * Double.parseDouble(text(voucher, "discountStr")) / 10);
        }
        order.addProperty("payMoney", pay);
        // A free reservation is booked at once; one with a deposit waits for payment.
        order.addProperty("status", pay == 0 ? 1 : 0);
        order.addProperty("createdAt", now);
        orders.put("ro" + number, order);
        return order;
    }
}
