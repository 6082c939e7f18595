/*
 * Stand-in for the shop server's order paths (the app's BusinessApi): order fees computed from the
 * products' prices and counts, freight templates by zone, vouchers, points and balance; freight
 * templates; shop vouchers claimed once per user; self-fetch points; delivery time slots; the
 * user's addresses; orders made from fee requests, their actions, status traces and shipments;
 * paying an order (POST business/orders/<id>/pay), a billing stand-in that always answers "not paid";
 * group buys (GET business/groups/<id>).
 * Data under seed.json's keys products (the one product set, see ShopRoutes), freights, vouchers,
 * memberVouchers, orderUsers, integralForOneYuan, deliveryPoints, deliveryTimes, addresses, orders,
 * expressTracks, groups, kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class OrderRoutes {

    /** A flash-sale line asks for more than is left. */
    static final int ERROR_PANIC = 42034;
    static final int ERROR_VOUCHER_RECEIVED = 42101;
    static final int ERROR_ORDER = 42102;

    private final BackendServer server;
    private int nextOrder = 1;

    private OrderRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final OrderRoutes routes = new OrderRoutes(server);
        server.route("/business/orders", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String[] parts = rest(exchange, "/business/orders");
                Map<String, String> params = BackendServer.params(exchange);
                boolean post = "POST".equals(exchange.getRequestMethod());
                if (parts.length == 1 && parts[0].equals("fee")) {
                    return routes.fee(new JsonParser().parse(BackendServer.body(exchange)).getAsJsonObject());
                }
                if (parts.length == 0) {
                    return post ? routes.create(new JsonParser().parse(BackendServer.body(exchange)).getAsJsonObject())
                            : routes.orders(params.get("user"), (int) number(params.get("status")), params.get("mall"),
                                    "bbc".equals(params.get("type")));
                }
                JsonObject order = routes.order(params.get("user"), parts[0]);
                if (parts.length == 1) {
                    return order;
                }
                switch (parts[1]) {
                    case "trace":
                        JsonObject trace = new JsonObject();
                        trace.add("traces", order.get("traces"));
                        return trace;
                    case "express":
                        return routes.express(order);
                    case "pay":
                        return routes.pay(order);
                    case "remark":
                        return routes.remark(order, params.get("product"), new JsonParser().parse(BackendServer.body(exchange)).getAsString());
                    default:
                        return routes.act(order, parts[1]);
                }
            }
        });
        server.route("/business/groups", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.group(rest(exchange, "/business/groups")[0]);
            }
        });
        server.route("/business/freights", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.find("freights", "id", rest(exchange, "/business/freights")[0]);
            }
        });
        server.route("/business/vouchers", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String[] parts = rest(exchange, "/business/vouchers");
                Map<String, String> params = BackendServer.params(exchange);
                if (parts.length == 2 && parts[1].equals("receive")) {
                    return routes.receive(params.get("user"), parts[0]);
                }
                return routes.shopVouchers(params.get("user"), params.get("mall"));
            }
        });
        server.route("/business/member-vouchers", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                Map<String, String> params = BackendServer.params(exchange);
                JsonArray items = new JsonParser().parse(BackendServer.body(exchange)).getAsJsonArray();
                return routes.usableVouchers(params.get("user"), params.get("mall"), routes.goods(items));
            }
        });
        server.route("/business/delivery-points", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.where("deliveryPoints", "mallId", BackendServer.params(exchange).get("mall"));
            }
        });
        server.route("/business/delivery-times", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                JsonObject scope = new JsonObject();
                scope.add("timeDurations", routes.slots(BackendServer.params(exchange).get("mall")));
                return scope;
            }
        });
        server.route("/business/addresses", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.where("addresses", "userId", routes.user(BackendServer.params(exchange).get("user")));
            }
        });
    }

    /** The path segments after the context: "/business/orders/o1/trace" gives [o1, trace]. */
    private static String[] rest(HttpExchange exchange, String context) {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private JsonObject object(String key) {
        JsonElement object = server.data.get(key);
        if (object == null) {
            object = new JsonObject();
            server.data.add(key, object);
        }
        return object.getAsJsonObject();
    }

    private JsonObject find(String key, String idField, String id) throws BackendServer.Reply {
        for (JsonElement item : server.list(key)) {
            if (item.getAsJsonObject().get(idField).getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw error(404, 404, key + " " + id + " not found");
    }

    private JsonArray where(String key, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : server.list(key)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static BackendServer.Reply error(int status, int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("error", message);
        return new BackendServer.Reply(status, body);
    }

    /** The signed-in user named by the request; refused for a guest. */
    private String user(String userId) throws BackendServer.Reply {
        if (userId == null || userId.isEmpty() || userId.equals("0")) {
            throw error(401, 401, "not signed in");
        }
        return userId;
    }

    /** A product of the one product set ("products"). */
    private JsonObject product(int id) throws BackendServer.Reply {
        for (JsonElement item : server.list("products")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) {
                return item.getAsJsonObject();
            }
        }
        throw error(404, 404, "product " + id + " not found");
    }

    private static long longOf(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static boolean boolOf(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static String stringOf(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    /** The goods total of request lines (cents): price times count. */
    private long goods(JsonArray items) throws BackendServer.Reply {
        long total = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            total += longOf(product((int) longOf(item, "productId")), "price") * longOf(item, "count");
        }
        return total;
    }

    // ---- fees

    private JsonObject userAccount(String userId) {
        JsonElement account = object("orderUsers").get(userId);
        return account == null ? new JsonObject() : account.getAsJsonObject();
    }

    private JsonObject fee(JsonObject body) throws BackendServer.Reply {
        String userId = stringOf(body, "userId");
        JsonObject account = userAccount(userId);
        long integral = longOf(account, "integral");
        long integralForOneYuan = Math.max(1, server.data.has("integralForOneYuan") ? server.data.get("integralForOneYuan").getAsLong() : 100);
        JsonArray results = new JsonArray();
        for (JsonElement request : body.getAsJsonArray("requests")) {
            results.add(groupFee(userId, request.getAsJsonObject(), account, integralForOneYuan));
        }
        JsonObject fee = new JsonObject();
        fee.add("itemsResult", results);
        fee.addProperty("totalIntegral", integral);
        fee.addProperty("integralForOneYuan", integralForOneYuan);
        return fee;
    }

    /**
     * One group's fee: goods (price x count), less the voucher it holds and, when switched on,
     * points; plus freight by the chosen mode (the template's mode for the address's zone, or the
     * shop's delivery fee for unified delivery, plus a delivery slot's surcharge) and additional
     * fees. realPrice is what the group costs in all; balance, when switched on, pays up to it.
     */
    private JsonObject groupFee(String userId, JsonObject request, JsonObject account, long integralForOneYuan) throws BackendServer.Reply {
        JsonArray items = request.getAsJsonArray("items");
        long goods = 0;
        long count = 0;
        long additional = 0;
        boolean integralPermit = false;
        boolean balancePermit = false;
        String mallId = null;
        String freightId = null;
        String additionalAlias = "";
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = product((int) longOf(item, "productId"));
            long n = longOf(item, "count");
            if (boolOf(item, "panic") && product.has("panicStock") && n > longOf(product, "panicStock")) {
                throw error(400, ERROR_PANIC, "flash sale sold out: " + stringOf(product, "title"));
            }
            goods += longOf(product, "price") * n;
            count += n;
            additional += longOf(product, "additionalFee") * n;
            if (product.has("additionalFeeAlias")) {
                additionalAlias = stringOf(product, "additionalFeeAlias");
            }
            integralPermit |= boolOf(product, "integralExchangePermit");
            balancePermit |= !boolOf(product, "hideBalancePay");
            mallId = stringOf(product, "mallId");
            if (product.has("freightId")) {
                freightId = stringOf(product, "freightId");
            }
        }

        List<JsonObject> usable = usableVouchers(userId, mallId, goods);
        long maxVoucher = 0;
        long voucherFee = 0;
        String voucherId = stringOf(request, "voucherId");
        for (JsonObject voucher : usable) {
            maxVoucher = Math.max(maxVoucher, longOf(voucher, "voucherFaceValue"));
            if (voucher.get("objectId").getAsString().equals(voucherId)) {
                voucherFee = Math.min(goods, longOf(voucher, "voucherFaceValue"));
            }
        }
        long afterVoucher = goods - voucherFee;

        long userIntegral = longOf(account, "integral");
        long availableIntegral = integralPermit ? Math.min(userIntegral, afterVoucher / 100 * integralForOneYuan) : 0;
        long integralFee = boolOf(request, "integralSwitch") ? availableIntegral * 100 / integralForOneYuan : 0;

        long freight = freight(request, freightId, mallId, count);
        long realPrice = afterVoucher - integralFee + freight + additional;
        long maxBalance = balancePermit ? Math.min(longOf(account, "balance"), realPrice) : 0;

        JsonObject result = new JsonObject();
        result.addProperty("maxIntegral", boolOf(request, "integralSwitch") ? availableIntegral : 0);
        result.addProperty("availableIntegral", availableIntegral);
        result.addProperty("maxBalance", maxBalance);
        result.addProperty("availableVoucherCount", usable.size());
        result.addProperty("maxVoucherFee", maxVoucher);
        result.addProperty("levelDiscountFee", 0);
        result.addProperty("realPrice", realPrice);
        result.addProperty("freightFee", freight);
        result.addProperty("additionalFee", additional);
        result.addProperty("additionalFeeAlias", additionalAlias);
        result.addProperty("voucherFee", voucherFee);
        result.addProperty("integralFee", integralFee);
        return result;
    }

    /**
     * Freight of a group by its express code: unified delivery (3) costs the shop's delivery fee;
     * a template's mode costs its first fee plus its add fee for each further piece (the mode of
     * the region covering the zone when the template is by region); self-fetch (5), free and
     * no-template groups cost nothing; a delivery slot may add its surcharge.
     */
    private long freight(JsonObject request, String freightId, String mallId, long count) throws BackendServer.Reply {
        int express = (int) longOf(request, "express");
        long fee = 0;
        if (express == 3) {
            for (JsonElement shop : server.list("shops")) {
                if (stringOf(shop.getAsJsonObject(), "objectId").equals(mallId)) {
                    fee = longOf(shop.getAsJsonObject(), "distMoney");
                }
            }
        } else if (freightId != null && !freightId.isEmpty() && express >= 0) {
            JsonObject mode = mode(find("freights", "id", freightId), String.valueOf(longOf(request, "zoneCode")), express);
            if (mode != null) {
                fee = longOf(mode, "firstFee") + Math.max(0, count - 1) * longOf(mode, "addFee");
            }
        }
        return fee + slotFee(mallId, longOf(request, "deliveryStartTime"));
    }

    private static JsonObject mode(JsonObject freight, String zoneCode, int express) {
        if (boolOf(freight, "free")) {
            return null;
        }
        JsonArray modes = new JsonArray();
        if (boolOf(freight, "regionSupport")) {
            for (JsonElement region : freight.getAsJsonArray("regions")) {
                for (JsonElement zone : region.getAsJsonObject().getAsJsonArray("zoneCodes")) {
                    if (zone.getAsString().equals(zoneCode)) {
                        modes.addAll(region.getAsJsonObject().getAsJsonArray("modes"));
                    }
                }
            }
        } else if (freight.has("freightModes")) {
            modes = freight.getAsJsonArray("freightModes");
        }
        for (JsonElement mode : modes) {
            if (longOf(mode.getAsJsonObject(), "express") == express) {
                return mode.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray slots(String mallId) {
        JsonElement slots = object("deliveryTimes").get(mallId == null ? "" : mallId);
        return slots == null ? new JsonArray() : slots.getAsJsonArray();
    }

    /** The surcharge of the shop's slot the delivery starts in (server time zone's day). */
    private long slotFee(String mallId, long startMillis) {
        if (startMillis <= 0) {
            return 0;
        }
        long second = ((startMillis + TimeZone.getDefault().getOffset(startMillis)) / 1000) % 86400;
        for (JsonElement slot : slots(mallId)) {
            JsonObject s = slot.getAsJsonObject();
            if (longOf(s, "startTime") == second) {
                return longOf(s, "fee");
            }
        }
        return 0;
    }

    // ---- vouchers

    private JsonArray claims(String userId) {
        JsonObject all = object("memberVouchers");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JsonArray shopVouchers(String userId, String mallId) {
        JsonArray claimed = userId == null || userId.isEmpty() ? new JsonArray() : claims(userId);
        JsonArray found = new JsonArray();
        for (JsonElement element : where("vouchers", "mallId", mallId)) {
            JsonObject voucher = element.getAsJsonObject().deepCopy();
            voucher.addProperty("get", contains(claimed, voucher.get("objectId").getAsString()));
            found.add(voucher);
        }
        return found;
    }

    /** A voucher is claimed once per user: a second claim is refused. */
    private JsonObject receive(String userId, String voucherId) throws BackendServer.Reply {
        user(userId);
        find("vouchers", "objectId", voucherId);
        JsonArray claimed = claims(userId);
        if (contains(claimed, voucherId)) {
            throw error(400, ERROR_VOUCHER_RECEIVED, "voucher " + voucherId + " already received");
        }
        claimed.add(voucherId);
        JsonObject ok = new JsonObject();
        ok.addProperty("objectId", voucherId);
        return ok;
    }

    /**
     * The user's claimed, unused vouchers for a shop's goods total: the shop's own and the
     * platform's, whose threshold (man-jian) the total reaches; as the member's vouchers.
     */
    private List<JsonObject> usableVouchers(String userId, String mallId, long goods) {
        List<JsonObject> usable = new ArrayList<>();
        if (userId == null || userId.isEmpty() || userId.equals("0")) {
            return usable;
        }
        JsonArray claimed = claims(userId);
        JsonArray used = object("usedVouchers").has(userId) ? object("usedVouchers").getAsJsonArray(userId) : new JsonArray();
        for (JsonElement element : server.list("vouchers")) {
            JsonObject voucher = element.getAsJsonObject();
            String id = voucher.get("objectId").getAsString();
            boolean forShop = stringOf(voucher, "mallId").equals(mallId) || longOf(voucher, "giveSource") == 2;
            boolean reached = !boolOf(voucher, "manJian") || goods >= longOf(voucher, "manJianMoney");
            if (contains(claimed, id) && !contains(used, id) && forShop && reached) {
                JsonObject member = new JsonObject();
                member.addProperty("objectId", id);
                member.addProperty("voucherName", stringOf(voucher, "name"));
                member.addProperty("voucherFaceValue", longOf(voucher, "faceValue"));
                member.addProperty("manJian", boolOf(voucher, "manJian"));
                member.addProperty("manJianMoney", longOf(voucher, "manJianMoney"));
                member.addProperty("voucherUseType", longOf(voucher, "useType"));
                member.addProperty("giveSource", longOf(voucher, "giveSource"));
                member.addProperty("mallType", longOf(voucher, "mallType"));
                member.add("voucherEffectiveTimes", voucher.get("effectiveTimes"));
                usable.add(member);
            }
        }
        return usable;
    }

    // ---- orders

    /**
     * One order per fee request, at the fee computed now, status 1 (to pay). Refused for a guest,
     * for a group whose delivery is not supported (-1), and for posted goods without an address.
     */
    private List<JsonObject> create(JsonObject body) throws BackendServer.Reply {
        String userId = user(stringOf(body, "userId"));
        JsonObject fee = fee(body);
        JsonArray requests = body.getAsJsonArray("requests");
        JsonArray customFields = body.has("customFields") ? body.getAsJsonArray("customFields") : new JsonArray();
        List<JsonObject> made = new ArrayList<>();
        for (int i = 0; i < requests.size(); i++) {
            JsonObject request = requests.get(i).getAsJsonObject();
            if (longOf(request, "express") == -1) {
                throw error(400, ERROR_ORDER, "delivery not supported in this zone");
            }
            boolean needPost = false;
            for (JsonElement item : request.getAsJsonArray("items")) {
                needPost |= boolOf(product((int) longOf(item.getAsJsonObject(), "productId")), "needPost");
            }
            if (needPost && longOf(request, "express") != 5 && stringOf(request, "addressId").isEmpty()) {
                throw error(400, ERROR_ORDER, "address required");
            }
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < requests.size(); i++) {
            JsonObject request = requests.get(i).getAsJsonObject();
            JsonObject result = fee.getAsJsonArray("itemsResult").get(i).getAsJsonObject();
            JsonObject order = new JsonObject();
            JsonArray items = new JsonArray();
            String mallId = "";
            for (JsonElement element : request.getAsJsonArray("items")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject product = product((int) longOf(line, "productId"));
                mallId = stringOf(product, "mallId");
                JsonObject item = new JsonObject();
                item.addProperty("productId", longOf(line, "productId"));
                item.addProperty("title", stringOf(product, "title"));
                item.addProperty("coverIcon", stringOf(product, "coverIcon"));
                item.addProperty("price", longOf(product, "price"));
                item.addProperty("count", longOf(line, "count"));
                item.addProperty("customAttrKey", stringOf(line, "customAttrKey"));
                item.addProperty("additionalFee", longOf(product, "additionalFee") * longOf(line, "count"));
                item.addProperty("groupId", longOf(line, "groupId"));
                items.add(item);
            }
            order.addProperty("id", "n" + nextOrder++);
            order.addProperty("userId", userId);
            order.addProperty("mallId", mallId);
            for (JsonElement shop : server.list("shops")) {
                if (stringOf(shop.getAsJsonObject(), "objectId").equals(mallId)) {
                    order.addProperty("mallTitle", stringOf(shop.getAsJsonObject(), "name"));
                }
            }
            order.addProperty("orderStatus", AccountRoutes.TO_PAY);
            order.addProperty("express", longOf(request, "express"));
            order.addProperty("deliveryPointId", stringOf(request, "deliveryPointId"));
            order.addProperty("addressId", stringOf(request, "addressId"));
            order.addProperty("voucherId", stringOf(request, "voucherId"));
            order.addProperty("realPrice", longOf(result, "realPrice"));
            order.addProperty("freightFee", longOf(result, "freightFee"));
            order.addProperty("createdAt", now);
            if (i < customFields.size()) {
                order.add("customFields", customFields.get(i));
            }
            order.add("items", items);
            JsonArray traces = new JsonArray();
            traces.add(trace(1, now));
            order.add("traces", traces);
            server.list("orders").add(order);
            made.add(order);
            if (!stringOf(request, "voucherId").isEmpty()) {
                if (!object("usedVouchers").has(userId)) {
                    object("usedVouchers").add(userId, new JsonArray());
                }
                object("usedVouchers").getAsJsonArray(userId).add(stringOf(request, "voucherId"));
            }
        }
        return made;
    }

    private static JsonObject trace(int status, long time) {
        JsonObject trace = new JsonObject();
        trace.addProperty("status", status);
        trace.addProperty("time", time);
        return trace;
    }

    /**
     * The user's orders of a status (0: all), newest first; with mall given only that shop's
     * (empty: the platform's own product orders, those of no shop); business: only shops' orders.
     */
    private List<JsonObject> orders(String userId, int status, String mall, boolean business) throws BackendServer.Reply {
        user(userId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : where("orders", "userId", userId)) {
            JsonObject order = element.getAsJsonObject();
            if ((status == 0 || longOf(order, "orderStatus") == status) && (mall == null || stringOf(order, "mallId").equals(mall))
                    && !(business && stringOf(order, "mallId").isEmpty())) {
                found.add(order);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(longOf(b, "createdAt"), longOf(a, "createdAt"));
            }
        });
        return found;
    }

    private JsonObject order(String userId, String id) throws BackendServer.Reply {
        JsonObject order = find("orders", "id", id);
        if (!stringOf(order, "userId").equals(user(userId))) {
            throw error(404, 404, "orders " + id + " not found");
        }
        return order;
    }

    /**
     * cancel: an order to pay becomes cancelled (9); confirm: a shipped order becomes received
     * (4); delete: a finished or cancelled order (4, 5, 6, 7, 9, 12) goes away. Others are refused.
     */
    private JsonObject act(JsonObject order, String action) throws BackendServer.Reply {
        long status = longOf(order, "orderStatus");
        long now = System.currentTimeMillis();
        if (action.equals("cancel") && status == AccountRoutes.TO_PAY) {
            order.addProperty("orderStatus", 9);
            order.getAsJsonArray("traces").add(trace(7, now));
        } else if (action.equals("confirm") && status == AccountRoutes.DELIVERED) {
            order.addProperty("orderStatus", AccountRoutes.RECEIVED);
        } else if (action.equals("delete") && (status == 4 || status == 5 || status == 6 || status == 7 || status == 9 || status == 12)) {
            server.list("orders").remove(order);
        } else {
            throw error(400, ERROR_ORDER, "cannot " + action + " an order in status " + status);
        }
        return order;
    }

    /** A group buy with its members (the users of the orders in it) and the places its size leaves. */
    private JsonObject group(String id) throws BackendServer.Reply {
        JsonObject group = find("groups", "id", id).deepCopy();
        JsonArray members = new JsonArray();
        for (JsonElement element : server.list("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (stringOf(order.getAsJsonArray("items").get(0).getAsJsonObject(), "groupId").equals(id)) {
                JsonObject member = new JsonObject();
                member.addProperty("name", stringOf(server.data.getAsJsonObject("users").getAsJsonObject(stringOf(order, "userId")), "username"));
                members.add(member);
            }
        }
        group.add("members", members);
        group.addProperty("placesLeft", Math.max(0, longOf(group, "size") - members.size()));
        return group;
    }

    /** The billing stand-in: no payment is ever taken, so an order to pay is answered "not paid" and stays to pay. */
    private JsonObject pay(JsonObject order) throws BackendServer.Reply {
        if (longOf(order, "orderStatus") != AccountRoutes.TO_PAY) {
            throw error(400, ERROR_ORDER, "only an order to pay can be paid");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("orderId", stringOf(order, "id"));
        answer.addProperty("paid", false);
        return answer;
    }

    private JsonObject remark(JsonObject order, String productId, String remark) throws BackendServer.Reply {
        if (longOf(order, "orderStatus") != AccountRoutes.TO_PAY) {
            throw error(400, ERROR_ORDER, "remarks only on orders to pay");
        }
        for (JsonElement item : order.getAsJsonArray("items")) {
            if (stringOf(item.getAsJsonObject(), "productId").equals(productId)) {
                item.getAsJsonObject().addProperty("remark", remark);
            }
        }
        return order;
    }

    private JsonObject express(JsonObject order) throws BackendServer.Reply {
        JsonElement track = object("expressTracks").get(stringOf(order, "expressNum"));
        if (track == null) {
            throw error(404, 404, "no shipment for order " + stringOf(order, "id"));
        }
        return track.getAsJsonObject();
    }
}
