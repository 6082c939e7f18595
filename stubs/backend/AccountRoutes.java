/*
 * Stand-in for the shop server's account paths (the app's BusinessApi.getUserInfo): a user's info
 * with the order counts of the account page's status strip, counted from the orders the backend
 * holds (seed.json "orders"). Orders without a mallId are the platform's own product orders (BC),
 * the others business orders (BBC).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

class AccountRoutes {

    /**
     * Order statuses (as the order lists show them): 1 to pay, 2 paid, 3 delivered, 4 received,
     * 8 a paid group-buy order whose group is not full yet.
     */
    static final int TO_PAY = 1;
    static final int PAID = 2;
    static final int DELIVERED = 3;
    static final int RECEIVED = 4;
    static final int GROUPING = 8;

    private final BackendServer server;

    private AccountRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final AccountRoutes routes = new AccountRoutes(server);
        server.route("/account/users", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String id = exchange.getRequestURI().getPath().substring("/account/users".length()).replaceFirst("^/", "");
                if (id.isEmpty()) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", "user id missing");
                    throw new BackendServer.Reply(400, error);
                }
                return routes.userInfo(id);
            }
        });
    }

    private JsonObject userInfo(String userId) {
        JsonObject info = new JsonObject();
        info.addProperty("id", userId);
        info.add("orderCountForBC", counts(userId, false));
        info.add("orderCountForBBC", counts(userId, true));
        return info;
    }

    private JsonObject counts(String userId, boolean business) {
        int toPay = 0, toGroup = 0, toDeliver = 0, toReceive = 0, toComment = 0;
        JsonElement orders = server.data.get("orders");
        if (orders != null) {
            for (JsonElement element : orders.getAsJsonArray()) {
                JsonObject order = element.getAsJsonObject();
                boolean hasMall = order.has("mallId") && !order.get("mallId").getAsString().isEmpty();
                if (!userId.equals(order.get("userId").getAsString()) || hasMall != business) {
                    continue;
                }
                int status = order.get("orderStatus").getAsInt();
                if (status == TO_PAY) {
                    toPay++;
                } else if (status == GROUPING) {
                    toGroup++;
                } else if (status == PAID) {
                    toDeliver++;
                } else if (status == DELIVERED) {
                    toReceive++;
                } else if (status == RECEIVED) {
                    toComment++;
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("readyToPay", toPay);
        counts.addProperty("readyToGroup", toGroup);
        counts.addProperty("readyToDeliver", toDeliver);
        counts.addProperty("readyToReceive", toReceive);
        counts.addProperty("readyToComment", toComment);
        return counts;
    }
}
