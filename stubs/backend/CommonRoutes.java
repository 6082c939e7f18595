/*
 * Stand-in for the server's common paths the app's common module calls (ApiClient, CommonApi,
 * CommonApiManager): the copyright line, the shop's own share domain, users' saved addresses and
 * uploaded files; also the CMS modules' articles (one HTML page a module, from seed.json's
 * "cmsArticles"), a shop's customer service (hotline and agents, from "customerServices") and
 * the plain web pages that raw/custom.json's modules open (seed.json's "pages", each at its path).
 * Data is held in memory; the copyright line and domain start from seed.json's "copyright" and
 * "domain" when present.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonRoutes {

    private final JsonObject copyright;
    private volatile String domain;
    /** Saved addresses by user id. */
    private final Map<String, JsonObject> addresses = new ConcurrentHashMap<>();
    /** Uploaded files by path ("common/files/<n>/<name>"). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileCount = new AtomicInteger();

    private CommonRoutes(JsonObject data) {
        copyright = data.has("copyright") ? data.getAsJsonObject("copyright") : new JsonObject();
        domain = data.has("domain") ? data.get("domain").getAsString() : "";
    }

    static void register(final BackendServer server) {
        final CommonRoutes routes = new CommonRoutes(server.data);
        server.route("/common/copyright", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("PUT".equals(exchange.getRequestMethod())) {
                    JsonObject body = new JsonParser().parse(BackendServer.body(exchange)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                        routes.copyright.add(entry.getKey(), entry.getValue());
                    }
                }
                return routes.copyright;
            }
        });
        server.route("/common/domain", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                if ("PUT".equals(exchange.getRequestMethod())) {
                    String cName = BackendServer.params(exchange).get("cName");
                    routes.domain = cName == null ? "" : cName;
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("cName", routes.domain);
                return reply;
            }
        });
        server.route("/common/address", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String token = exchange.getRequestHeaders().getFirst("token");
                if (token == null || token.isEmpty()) {
                    throw new BackendServer.Reply(401, error("not signed in"));
                }
                if ("POST".equals(exchange.getRequestMethod())) {
                    JsonObject address = new JsonParser().parse(BackendServer.body(exchange)).getAsJsonObject();
                    routes.addresses.put(address.get("userId").getAsString(), address);
                    return address;
                }
                JsonObject address = routes.addresses.get(String.valueOf(BackendServer.params(exchange).get("userId")));
                if (address == null) {
                    throw new BackendServer.Reply(404, error("no address"));
                }
                return address;
            }
        });
        server.route("/cms/articles", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String module = BackendServer.params(exchange).get("module");
                StringBuilder html = new StringBuilder();
                for (JsonElement element : server.list("cmsArticles")) {
                    JsonObject article = element.getAsJsonObject();
                    if (article.get("module").getAsString().equals(module)) {
                        html.append("<h3>").append(article.get("title").getAsString()).append("</h3>")
                                .append(article.get("content").getAsString());
                    }
                }
                return html.toString();
            }
        });
        for (JsonElement element : server.list("pages")) {
            final JsonObject page = element.getAsJsonObject();
            server.route("/" + page.get("path").getAsString(), new BackendServer.Route() {
                @Override
                public Object handle(HttpExchange exchange) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    return page.get("html").getAsString();
                }
            });
        }
        server.route("/support/services", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String mallId = BackendServer.params(exchange).get("mallId");
                JsonObject reply = new JsonObject();
                reply.add("results", new JsonArray());
                for (JsonElement element : server.list("customerServices")) {
                    JsonObject shop = element.getAsJsonObject();
                    if (shop.get("mallId").getAsString().equals(mallId)) {
                        reply.add("phone", shop.get("phone"));
                        reply.add("results", shop.get("agents"));
                    }
                }
                return reply;
            }
        });
        server.route("/common/files", new BackendServer.Route() {
            @Override
            public Object handle(HttpExchange exchange) throws Exception {
                String path = exchange.getRequestURI().getPath().substring(1);
                if ("POST".equals(exchange.getRequestMethod())) {
                    String name = BackendServer.params(exchange).get("name");
                    if (name == null || name.isEmpty() || name.contains("/")) {
                        throw new BackendServer.Reply(400, error("bad file name"));
                    }
                    String url = "common/files/" + routes.fileCount.incrementAndGet() + "/" + name;
                    routes.files.put(url, BackendServer.bodyBytes(exchange));
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("url", url);
                    return reply;
                }
                byte[] bytes = routes.files.get(path);
                if (bytes == null) {
                    throw new BackendServer.Reply(404, error("no such file"));
                }
                return bytes;
            }
        });
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return error;
    }
}
