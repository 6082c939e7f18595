/*
 * Stand-in for the shop server's cart re-pricing path (the app's BusinessApi.getCartProducts, used
 * by CartManager.refresh): the cart's products as the server holds them now, each with its shop
 * under "mall", the server's clock as serverTime, and the panic (flash sale) status worked out
 * from that clock: 1 while the sale runs, 2 once it has ended or sold out, 0 before it starts.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartRoutes {

    private final BackendServer server;

    private CartRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final CartRoutes routes = new CartRoutes(server);
        server.route("/business/cart/products", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                return routes.products(BackendServer.params(exchange).get("ids"), System.currentTimeMillis());
            }
        });
    }

    /** The listed products (ids comma-separated) that the server holds, in the store's order. */
    private Map<String, Object> products(String ids, long now) {
        List<String> wanted = ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement product : server.list("products")) {
            if (wanted.contains(product.getAsJsonObject().get("id").getAsString())) {
                found.add(priced(product.getAsJsonObject(), now));
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", found.size());
        page.put("results", found);
        return page;
    }

    private JsonObject priced(JsonObject product, long now) {
        JsonObject copy = ShopRoutes.withMall(server, product);
        copy.addProperty("serverTime", now);
        if (copy.has("panicBegin") && copy.has("panicEnd")) {
            long begin = copy.get("panicBegin").getAsLong();
            long end = copy.get("panicEnd").getAsLong();
            int left = copy.has("panicCount") ? copy.get("panicCount").getAsInt() : 0;
            copy.addProperty("panicStatus", now >= end || left <= 0 ? 2 : (now >= begin ? 1 : 0));
        }
        return copy;
    }
}
