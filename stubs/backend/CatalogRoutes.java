/*
 * Stand-in for the shop backend's catalogue service (categories, product lists and reviews), part
 * of the BackendServer stand-in. Data from seed.json's catalog* keys and the one product set
 * "products" (ShopRoutes), held in memory:
 *   catalogCategories     first-level platform categories, each with its "children" (second level)
 *   catalogShopCategories shop categories ("mallObjectId", "parentId" null for a top one)
 *   products              products, with "categoryId", "secondCategoryId", "shopCategoryId",
 *                         "brandId" and "mallId" (their shop) to select them by
 *   catalogReviews        reviews, by "productId"
 *   catalogAreas          recommendation areas by "recommendArea", their products by "productIds"
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalogRoutes {

    /** Review types of the review tabs: 100 all, 3 with pictures, 2 good, 1 normal, 0 bad. */
    static final int REVIEW_ALL = 100;
    static final int REVIEW_PIC = 3;

    static void register(final BackendServer server) {
        final CatalogRoutes routes = new CatalogRoutes(server);
        server.route("/business/catalog/categories", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.categories(BackendServer.params(exchange));
            }
        });
        server.route("/business/catalog/shop-categories", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.shopCategories(BackendServer.params(exchange));
            }
        });
        server.route("/business/catalog/products", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.products(BackendServer.params(exchange));
            }
        });
        server.route("/business/catalog/category-page", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.categoryPage(BackendServer.params(exchange));
            }
        });
        server.route("/business/catalog/area", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.area(BackendServer.params(exchange));
            }
        });
        server.route("/business/catalog/reviews", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                Map<String, String> params = BackendServer.params(exchange);
                if (exchange.getRequestURI().getPath().endsWith("/counts")) {
                    return routes.reviewCounts(params);
                }
                return routes.reviews(params);
            }
        });
    }

    private final BackendServer server;

    CatalogRoutes(BackendServer server) {
        this.server = server;
    }

    /**
     * Without "parent": the first-level categories, each with secondCount. With "parent": the
     * second-level categories under it, each with prodCount, the number of products in it.
     */
    List<JsonObject> categories(Map<String, String> params) throws BackendServer.Reply {
        String parent = params.get("parent");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.list("catalogCategories")) {
            JsonObject category = e.getAsJsonObject();
            JsonArray children = category.has("children") ? category.getAsJsonArray("children") : new JsonArray();
            if (parent == null) {
                JsonObject top = category.deepCopy();
                top.remove("children");
                top.addProperty("secondCount", children.size());
                result.add(top);
            } else if (parent.equals(category.get("id").getAsString())) {
                for (JsonElement c : children) {
                    JsonObject child = c.getAsJsonObject().deepCopy();
                    child.addProperty("prodCount", countProducts("secondCategoryId", child.get("id").getAsString()));
                    result.add(child);
                }
                return result;
            }
        }
        if (parent != null) {
            throw notFound("category " + parent);
        }
        return result;
    }

    /**
     * The mixed rows of a first-level category's page, as MultiplyItem types: its banners (0) if it
     * has any, the grid of its sub-categories (1), then per sub-category with products a header
     * (4, with prodCount) and its first three products (2) and a gap (7); the end-of-products
     * footer (6) last.
     */
    Object categoryPage(Map<String, String> params) throws BackendServer.Reply {
        String category = required(params, "category");
        Map<String, String> parentParam = new LinkedHashMap<>();
        parentParam.put("parent", category);
        List<JsonObject> children = categories(parentParam);
        JsonObject parent = null;
        for (JsonElement e : server.list("catalogCategories")) {
            if (category.equals(e.getAsJsonObject().get("id").getAsString())) {
                parent = e.getAsJsonObject();
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        if (parent.has("banners")) {
            rows.add(row(0, "bannerList", parent.get("banners")));
        }
        JsonArray grid = new JsonArray();
        for (JsonObject child : children) {
            grid.add(child);
        }
        rows.add(row(1, "children", grid));
        for (JsonObject child : children) {
            if (child.get("prodCount").getAsInt() == 0) {
                continue;
            }
            rows.add(row(4, "secondCategory", child));
            int shown = 0;
            for (JsonElement p : server.list("products")) {
                if (shown < 3 && child.get("id").getAsString().equals(string(p.getAsJsonObject(), "secondCategoryId"))) {
                    rows.add(row(2, "product", p));
                    shown++;
                }
            }
            rows.add(row(7, null, null));
        }
        rows.add(row(6, null, null));
        return rows;
    }

    private static JsonObject row(int itemType, String field, JsonElement value) {
        JsonObject row = new JsonObject();
        row.addProperty("itemType", itemType);
        if (field != null) {
            row.add(field, value);
        }
        return row;
    }

    /** A shop's categories under "parent" (top ones without it), each with its secondCount. */
    List<JsonObject> shopCategories(Map<String, String> params) throws BackendServer.Reply {
        String shop = required(params, "shop");
        String parent = params.get("parent");
        JsonArray all = server.list("catalogShopCategories");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject category = e.getAsJsonObject();
            if (!shop.equals(string(category, "mallObjectId")) || !equal(parent, string(category, "parentId"))) {
                continue;
            }
            JsonObject copy = category.deepCopy();
            int children = 0;
            for (JsonElement c : all) {
                if (category.get("id").getAsString().equals(string(c.getAsJsonObject(), "parentId"))) {
                    children++;
                }
            }
            copy.addProperty("secondCount", children);
            result.add(copy);
        }
        return result;
    }

    /**
     * Products selected by any of "category", "second", "shopCategory" (with its sub-categories),
     * "shop", "brand" and "keyword" (in the title), ordered by "sort" (e.g. "-price,-prior"), the
     * page "skip"/"count" of them with the total. A first-level "category"'s products come grouped
     * by its second-level categories, in their order, each with that one's index as "headIndex".
     */
    Object products(Map<String, String> params) throws BackendServer.Reply {
        List<JsonObject> matched = new ArrayList<>();
        String keyword = params.get("keyword");
        String shopCategory = params.get("shopCategory");
        List<String> shopCategories = shopCategory == null ? null : withChildren(shopCategory);
        for (JsonElement e : server.list("products")) {
            JsonObject product = e.getAsJsonObject();
            if (!matches(product, "categoryId", params.get("category"))
                    || !matches(product, "secondCategoryId", params.get("second"))
                    || !matches(product, "brandId", params.get("brand"))
                    || !matches(product, "mallId", params.get("shop"))
                    || (shopCategories != null && !shopCategories.contains(string(product, "shopCategoryId")))
                    || (keyword != null && !string(product, "title").toLowerCase().contains(keyword.trim().toLowerCase()))) {
                continue;
            }
            matched.add(product);
        }
        sort(matched, params.get("sort"));
        if (params.get("category") != null) {
            Map<String, String> parent = new LinkedHashMap<>();
            parent.put("parent", params.get("category"));
            final List<String> seconds = new ArrayList<>();
            for (JsonObject child : categories(parent)) {
                seconds.add(child.get("id").getAsString());
            }
            for (int i = 0; i < matched.size(); i++) {
                matched.set(i, matched.get(i).deepCopy());
                matched.get(i).addProperty("headIndex", seconds.indexOf(string(matched.get(i), "secondCategoryId")));
            }
            sort(matched, "headIndex");
        }
        return page(matched, params);
    }

    /** The recommendation area "name" with its products in place of their ids. */
    Object area(Map<String, String> params) throws BackendServer.Reply {
        String name = required(params, "name");
        for (JsonElement e : server.list("catalogAreas")) {
            JsonObject area = e.getAsJsonObject();
            if (!name.equals(string(area, "recommendArea"))) {
                continue;
            }
            JsonObject copy = area.deepCopy();
            JsonArray products = new JsonArray();
            for (JsonElement id : area.getAsJsonArray("productIds")) {
                for (JsonElement p : server.list("products")) {
                    if (id.getAsString().equals(string(p.getAsJsonObject(), "id"))) {
                        products.add(p);
                    }
                }
            }
            copy.remove("productIds");
            copy.add("products", products);
            return copy;
        }
        throw notFound("area " + name);
    }

    /** The reviews of "product" of the review "type" (100 all when absent), newest first, a page of them. */
    Object reviews(Map<String, String> params) throws BackendServer.Reply {
        String product = required(params, "product");
        int type = params.containsKey("type") ? Integer.parseInt(params.get("type")) : REVIEW_ALL;
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement e : server.list("catalogReviews")) {
            JsonObject review = e.getAsJsonObject();
            if (product.equals(string(review, "productId")) && (type == REVIEW_ALL || typesOf(review).contains(type))) {
                matched.add(review);
            }
        }
        sort(matched, "-createdAt");
        return page(matched, params);
    }

    /** How many reviews of "product" are of each type: "3" with pictures, "2" good, "1" normal, "0" bad. */
    Object reviewCounts(Map<String, String> params) throws BackendServer.Reply {
        String product = required(params, "product");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int type : new int[]{REVIEW_PIC, 2, 1, 0}) {
            counts.put(String.valueOf(type), 0);
        }
        for (JsonElement e : server.list("catalogReviews")) {
            JsonObject review = e.getAsJsonObject();
            if (product.equals(string(review, "productId"))) {
                for (int type : typesOf(review)) {
                    counts.put(String.valueOf(type), counts.get(String.valueOf(type)) + 1);
                }
            }
        }
        return counts;
    }

    /** A review is good at 4-5 stars, normal at 3, bad below; with pictures it is also of type 3. */
    static List<Integer> typesOf(JsonObject review) {
        List<Integer> types = new ArrayList<>();
        float score = review.get("score").getAsFloat();
        types.add(score >= 4 ? 2 : score >= 3 ? 1 : 0);
        if (review.has("pics") && review.getAsJsonArray("pics").size() > 0) {
            types.add(REVIEW_PIC);
        }
        return types;
    }

    /**
     * Orders by comma-separated keys, each "+field" / "field" ascending or "-field" descending, the
     * first key first; numbers compare as numbers, missing fields as 0. An empty sort keeps the
     * stored order.
     */
    static void sort(List<JsonObject> list, String sort) {
        if (sort == null || sort.trim().isEmpty()) {
            return;
        }
        final String[] keys = sort.split(",");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String key : keys) {
                    key = key.trim();
                    if (key.isEmpty()) {
                        continue;
                    }
                    boolean descending = key.startsWith("-");
                    String field = key.startsWith("-") || key.startsWith("+") ? key.substring(1) : key;
                    int c = compareField(a, b, field);
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static int compareField(JsonObject a, JsonObject b, String field) {
        JsonElement x = a.get(field);
        JsonElement y = b.get(field);
        boolean numeric = (x == null || x.isJsonNull() || x.getAsJsonPrimitive().isNumber())
                && (y == null || y.isJsonNull() || y.getAsJsonPrimitive().isNumber());
        if (numeric) {
            return Double.compare(number(x), number(y));
        }
        return String.valueOf(x == null ? "" : x.getAsString()).compareTo(y == null ? "" : y.getAsString());
    }

    private static double number(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static Map<String, Object> page(List<JsonObject> list, Map<String, String> params) {
        int skip = params.containsKey("skip") ? Integer.parseInt(params.get("skip")) : 0;
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : list.size();
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", list.size());
        page.put("results", list.subList(Math.min(skip, list.size()), Math.min(skip + count, list.size())));
        return page;
    }

    private int countProducts(String field, String value) {
        int n = 0;
        for (JsonElement e : server.list("products")) {
            if (value.equals(string(e.getAsJsonObject(), field))) {
                n++;
            }
        }
        return n;
    }

    private List<String> withChildren(String shopCategory) {
        List<String> ids = new ArrayList<>();
        ids.add(shopCategory);
        for (JsonElement e : server.list("catalogShopCategories")) {
            if (shopCategory.equals(string(e.getAsJsonObject(), "parentId"))) {
                ids.add(e.getAsJsonObject().get("id").getAsString());
            }
        }
        return ids;
    }

    private static boolean matches(JsonObject object, String field, String wanted) {
        return wanted == null || wanted.equals(string(object, field));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String string(JsonObject object, String field) {
        JsonElement e = object.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(Map<String, String> params, String name) throws BackendServer.Reply {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "missing " + name);
            throw new BackendServer.Reply(400, error);
        }
        return value;
    }

    private static BackendServer.Reply notFound(String what) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", "no " + what);
        return new BackendServer.Reply(404, error);
    }
}
