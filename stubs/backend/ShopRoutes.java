/*
 * Stand-in for the shop server's business index paths (the app's BusinessApi): the index page's
 * banners, quick entries and products (those "indexProducts" names), the shops sorted by distance
 * or hotness (or found by name), one shop (with its top categories), a delivery shop's menu, and
 * products by id. Answers from the seeded data BackendServer holds: the one product set
 * "products", which CatalogRoutes, CartRoutes and OrderRoutes answer from too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ShopRoutes {

    /** Sort keys the app sends (BusinessIndexAdapter.SortListener). */
    static final int SORT_DISTANCE = 10;
    static final int SORT_HOT = 20;

    private final BackendServer server;

    private ShopRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final ShopRoutes routes = new ShopRoutes(server);
        server.route("/business/index", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.index();
            }
        });
        server.route("/business/shops", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String id = rest(exchange, "/business/shops");
                Map<String, String> params = BackendServer.params(exchange);
                if (id.endsWith("/menu")) {
                    return routes.menu(id.substring(0, id.length() - "/menu".length()));
                }
                return id.isEmpty() ? routes.shops(params) : routes.shopPage(id);
            }
        });
        server.route("/business/products", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String id = rest(exchange, "/business/products");
                Map<String, String> params = BackendServer.params(exchange);
                return id.isEmpty() ? routes.products(params.get("ids")) : routes.product(id);
            }
        });
    }

    /** What follows the context path: "/business/shops/s1" gives "s1". */
    private static String rest(HttpExchange exchange, String context) {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private JsonObject index() throws BackendServer.Reply {
        JsonObject index = new JsonObject();
        index.add("headBanners", server.list("headBanners"));
        index.add("middleBanners", server.list("middleBanners"));
        index.add("quicks", server.list("quicks"));
        JsonArray products = new JsonArray();
        for (JsonElement id : server.list("indexProducts")) {
            products.add(withMall(server, find("products", "id", id.getAsString())));
        }
        index.add("products", products);
        return index;
    }

    /**
     * Shops sorted by distance from (lat, lng) or by monthly sales, ascending when the order
     * starts with "asc", each with its distance from that place as text; with "keyword" only those
     * whose name holds it.
     */
    private Map<String, Object> shops(Map<String, String> params) {
        final double lat = number(params.get("lat"));
        final double lng = number(params.get("lng"));
        int sort = (int) number(params.get("sort"));
        String order = params.get("order") == null ? "asc" : params.get("order");

        List<JsonObject> shops = new ArrayList<>();
        String keyword = params.get("keyword");
        for (JsonElement shop : server.list("shops")) {
            JsonObject copy = shop.getAsJsonObject().deepCopy();
            if (keyword != null && !copy.get("name").getAsString().contains(keyword.trim())) {
                continue;
            }
            double km = distanceKm(lat, lng, copy.get("lat").getAsDouble(), copy.get("lng").getAsDouble());
            copy.addProperty("distanceKm", km);
            copy.addProperty("distance", String.format(Locale.US, "%.1fkm", km));
            shops.add(copy);
        }
        final String key = sort == SORT_HOT ? "monthSalesVolume" : "distanceKm";
        Comparator<JsonObject> comparator = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble());
            }
        };
        if (!order.startsWith("asc")) {
            comparator = Collections.reverseOrder(comparator);
        }
        Collections.sort(shops, comparator);

        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", shops.size());
        page.put("results", shops);
        return page;
    }

    private JsonObject shop(String id) throws BackendServer.Reply {
        return find("shops", "objectId", id);
    }

    /** A shop with its top categories (as CatalogRoutes lists them) for its category grid. */
    private JsonObject shopPage(String id) throws BackendServer.Reply {
        JsonObject shop = shop(id).deepCopy();
        JsonArray categories = new JsonArray();
        for (JsonObject category : new CatalogRoutes(server).shopCategories(Collections.singletonMap("shop", id))) {
            categories.add(category);
        }
        shop.add("categories", categories);
        return shop;
    }

    /**
     * A delivery shop's menu: its deliveryCategories in order, each with its products (with their
     * shop), whose headIndex is the index of their category.
     */
    private JsonArray menu(String id) throws BackendServer.Reply {
        JsonArray menu = new JsonArray();
        JsonObject shop = shop(id);
        JsonArray categories = shop.has("deliveryCategories") ? shop.getAsJsonArray("deliveryCategories") : new JsonArray();
        for (int i = 0; i < categories.size(); i++) {
            JsonObject category = categories.get(i).getAsJsonObject();
            JsonArray products = new JsonArray();
            for (JsonElement productId : category.getAsJsonArray("productIds")) {
                JsonObject product = product(productId.getAsString());
                product.addProperty("headIndex", i);
                products.add(product);
            }
            JsonObject entry = new JsonObject();
            entry.add("name", category.get("name"));
            entry.add("products", products);
            menu.add(entry);
        }
        return menu;
    }

    private JsonObject product(String id) throws BackendServer.Reply {
        return withMall(server, find("products", "id", id));
    }

    /** The products whose ids are listed (comma-separated), in the store's order. */
    private Map<String, Object> products(String ids) {
        List<String> wanted = ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement product : server.list("products")) {
            if (wanted.contains(product.getAsJsonObject().get("id").getAsString())) {
                found.add(withMall(server, product.getAsJsonObject()));
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", found.size());
        page.put("results", found);
        return page;
    }

    private JsonObject find(String key, String idField, String id) throws BackendServer.Reply {
        for (JsonElement item : server.list(key)) {
            if (id.equals(item.getAsJsonObject().get(idField).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", 404);
        error.put("error", key + " " + id + " not found");
        throw new BackendServer.Reply(404, error);
    }

    /** A product as the app reads it: with its shop under "mall". */
    static JsonObject withMall(BackendServer server, JsonObject product) {
        JsonObject copy = product.deepCopy();
        for (JsonElement shop : server.list("shops")) {
            if (shop.getAsJsonObject().get("objectId").getAsString().equals(copy.get("mallId").getAsString())) {
                copy.add("mall", shop);
            }
        }
        return copy;
    }

    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
