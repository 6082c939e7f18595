/*
 * Stand-in for the user side of the SDK's backend, which can't be had here: users kept with their
 * passwords (salted SHA-256), session tokens, log-in by password, auth data or SMS code, email
 * requests (recorded, not mailed), SMS codes (made per phone and checked; no SMS is sent, a test
 * reads the code with smsCode) and app installations. Paths are those the SDK builds under its
 * base URL "/2.0". A refusal answers {"errorCode": n, "error": text}, the reply the SDK's
 * Validator reads. The seeded users (seed.json "users", by objectId: the user ids the shop's
 * routes know) come with a plain password, kept hashed from the start.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import backend.BackendServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class UserRoutes {

    static final int NOT_FOUND = 101;
    static final int USERNAME_TAKEN = 202;
    static final int EMAIL_NOT_FOUND = 205;
    static final int SESSION_MISSING = 206;
    static final int INVALID_SESSION = 209;
    static final int WRONG_PASSWORD = 210;
    static final int USER_NOT_FOUND = 211;
    static final int PHONE_NOT_FOUND = 213;
    static final int WRONG_SMS_CODE = 215;
    static final int MISSING_FIELD = 300;

    private static final String BASE = "/2.0";
    private static final String SESSION_HEADER = "X-ML-Session-Token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendServer server;

    private UserRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        final UserRoutes routes = new UserRoutes(server);
        for (Map.Entry<String, JsonElement> user : routes.table("users").entrySet()) {
            JsonObject seeded = user.getValue().getAsJsonObject();
            if (seeded.has("password")) {
                setPassword(seeded, seeded.remove("password").getAsString());
            }
        }
        route(server, "/users", false, routes::users);
        route(server, "/classes/_User", false, routes::userByPath);
        route(server, "/login", true, routes::login);
        route(server, "/me", true, routes::me);
        route(server, "/requestEmailVerify", true, e -> routes.emailRequest(e, "verifyEmail"));
        route(server, "/requestPasswordReset", true, e -> routes.emailRequest(e, "resetPassword"));
        route(server, "/requestSmsCode", true, e -> routes.requestCode(e, false));
        route(server, "/requestLoginSmsCode", true, e -> routes.requestCode(e, true));
        route(server, "/requestMobilePhoneVerify", true, e -> routes.requestCode(e, true));
        route(server, "/requestPasswordResetBySmsCode", true, e -> routes.requestCode(e, true));
        route(server, "/verifySmsCode", true, routes::verifySmsCode);
        route(server, "/loginByMobilePhone", true, routes::loginByMobilePhone);
        route(server, "/verifyMobilePhone", true, routes::verifyMobilePhone);
        route(server, "/resetPasswordBySmsCode", true, routes::resetPasswordBySmsCode);
        route(server, "/installations", false, routes::installations);
    }

    /** The last SMS code made for phone and not yet used; null if none. */
    public static String smsCode(BackendServer server, String phone) {
        synchronized (server.data) {
            JsonElement code = table(server, "smsCodes").get(phone);
            return code == null ? null : code.getAsString();
        }
    }

    /** One route at a time touches the data; an exact route answers its own path only. */
    private static void route(final BackendServer server, final String path, final boolean exact,
                              final BackendServer.Route route) {
        server.route(BASE + path, exchange -> {
            if (exact && !exchange.getRequestURI().getPath().equals(BASE + path)) {
                throw error(404, NOT_FOUND, "No such path.");
            }
            synchronized (server.data) {
                return route.handle(exchange);
            }
        });
    }

    // users: sign-up, log-in by auth data, name check, password check, one user by id

    private Object users(HttpExchange exchange) throws Exception {
        String rest = rest(exchange, "/users");
        String method = exchange.getRequestMethod();
        if (rest.isEmpty() && "POST".equals(method)) {
            JsonObject body = jsonBody(exchange);
            JsonObject authData = body.has("authData") && body.get("authData").isJsonObject()
                    ? body.getAsJsonObject("authData") : new JsonObject();
            if (!authData.entrySet().isEmpty()) {
                return logInWithAuthData(body, authData);
            }
            return signUp(body);
        } else if ("/validate".equals(rest) && "POST".equals(method)) {
            String username = required(jsonBody(exchange), "username");
            if (findBy("username", username) != null) {
                throw error(400, USERNAME_TAKEN, "Username " + username + " is already taken.");
            }
            return success();
        } else if ("/checkPassword".equals(rest) && "POST".equals(method)) {
            JsonObject body = jsonBody(exchange);
            checkPassword(userNamed(required(body, "username")), required(body, "password"));
            return success();
        } else if (rest.startsWith("/") && rest.indexOf('/', 1) < 0) {
            return userById(exchange, rest.substring(1));
        }
        throw error(404, NOT_FOUND, "No such path.");
    }

    private Object userByPath(HttpExchange exchange) throws Exception {
        String rest = rest(exchange, "/classes/_User");
        if (rest.startsWith("/") && rest.indexOf('/', 1) < 0) {
            return userById(exchange, rest.substring(1));
        }
        throw error(404, NOT_FOUND, "No such path.");
    }

    private Object signUp(JsonObject body) throws Reply {
        String username = required(body, "username");
        String password = required(body, "password");
        if (findBy("username", username) != null) {
            throw error(400, USERNAME_TAKEN, "Username " + username + " is already taken.");
        }
        JsonObject user = newUser(body);
        setPassword(user, password);
        JsonObject reply = new JsonObject();
        reply.addProperty("objectId", user.get("objectId").getAsString());
        reply.addProperty("createdAt", user.get("createdAt").getAsString());
        reply.addProperty("sessionToken", newSession(user));
        return reply;
    }

    /** The user whose auth data has the same id for one of the providers, else a new user. */
    private Object logInWithAuthData(JsonObject body, JsonObject authData) {
        for (Map.Entry<String, JsonElement> user : table("users").entrySet()) {
            JsonElement held = user.getValue().getAsJsonObject().get("authData");
            if (held != null && held.isJsonObject() && sameProvider(held.getAsJsonObject(), authData)) {
                JsonObject found = user.getValue().getAsJsonObject();
                addInstallations(found, body);
                return withSession(found);
            }
        }
        return withSession(newUser(body));
    }

    private static boolean sameProvider(JsonObject held, JsonObject given) {
        for (Map.Entry<String, JsonElement> entry : given.entrySet()) {
            JsonElement mine = held.get(entry.getKey());
            if (mine != null && mine.isJsonObject() && entry.getValue().isJsonObject()
                    && String.valueOf(mine.getAsJsonObject().get("id"))
                    .equals(String.valueOf(entry.getValue().getAsJsonObject().get("id")))) {
                return true;
            }
        }
        return false;
    }

    private Object userById(HttpExchange exchange, String id) throws Exception {
        JsonObject user = table("users").getAsJsonObject(id);
        if (user == null) {
            throw error(404, NOT_FOUND, "No user " + id + ".");
        }
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            return publicView(user);
        }
        JsonObject sessionUser = sessionUser(exchange);
        if (sessionUser != user) {
            throw error(403, INVALID_SESSION, "The session is not this user's.");
        }
        if ("PUT".equals(method)) {
            JsonObject body = jsonBody(exchange);
            if (body.has("username")) {
                JsonObject holder = findBy("username", body.get("username").getAsString());
                if (holder != null && holder != user) {
                    throw error(400, USERNAME_TAKEN, "Username is already taken.");
                }
            }
            update(user, body);
            JsonObject reply = new JsonObject();
            reply.addProperty("updatedAt", user.get("updatedAt").getAsString());
            return reply;
        } else if ("DELETE".equals(method)) {
            table("users").remove(id);
            table("sessions").entrySet().removeIf(s -> id.equals(s.getValue().getAsString()));
            JsonObject reply = new JsonObject();
            reply.addProperty("number", 1);
            return reply;
        }
        throw error(405, NOT_FOUND, "Method not allowed.");
    }

    // log-in and sessions

    /** POST {"username", "password", "installationIds": [...]}. */
    private Object login(HttpExchange exchange) throws Exception {
        JsonObject body = jsonBody(exchange);
        JsonObject user = userNamed(required(body, "username"));
        checkPassword(user, required(body, "password"));
        addInstallations(user, body);
        return withSession(user);
    }

    private Object me(HttpExchange exchange) throws Reply {
        JsonObject reply = publicView(sessionUser(exchange));
        reply.addProperty("sessionToken", exchange.getRequestHeaders().getFirst(SESSION_HEADER));
        return reply;
    }

    private JsonObject sessionUser(HttpExchange exchange) throws Reply {
        String token = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
        if (token == null || token.isEmpty()) {
            throw error(401, SESSION_MISSING, "The user is not logged in.");
        }
        JsonElement userId = table("sessions").get(token);
        JsonObject user = userId == null ? null : table("users").getAsJsonObject(userId.getAsString());
        if (user == null) {
            throw error(401, INVALID_SESSION, "Invalid session token.");
        }
        return user;
    }

    private String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        table("sessions").addProperty(token, user.get("objectId").getAsString());
        return token;
    }

    private JsonObject withSession(JsonObject user) {
        JsonObject reply = publicView(user);
        reply.addProperty("sessionToken", newSession(user));
        return reply;
    }

    // email requests: recorded in "userMails" as the mail that would go out

    private Object emailRequest(HttpExchange exchange, String kind) throws Exception {
        String email = required(jsonBody(exchange), "email");
        if (findBy("email", email) == null) {
            throw error(400, EMAIL_NOT_FOUND, "No user with email " + email + ".");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("kind", kind);
        mail.addProperty("token", UUID.randomUUID().toString());
        mail.addProperty("createdAt", now());
        server.list("userMails").add(mail);
        return success();
    }

    // SMS codes

    private Object requestCode(HttpExchange exchange, boolean userNeeded) throws Exception {
        String phone = required(jsonBody(exchange), "mobilePhone");
        if (userNeeded) {
            userWithPhone(phone);
        }
        table("smsCodes").addProperty(phone, String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
        return success();
    }

    private Object verifySmsCode(HttpExchange exchange) throws Exception {
        JsonObject body = jsonBody(exchange);
        useCode(required(body, "mobilePhone"), required(body, "smsCode"));
        return success();
    }

    private Object loginByMobilePhone(HttpExchange exchange) throws Exception {
        JsonObject body = jsonBody(exchange);
        String phone = required(body, "mobilePhone");
        JsonObject user = userWithPhone(phone);
        useCode(phone, required(body, "smsCode"));
        return withSession(user);
    }

    private Object verifyMobilePhone(HttpExchange exchange) throws Exception {
        JsonObject body = jsonBody(exchange);
        String phone = required(body, "mobilePhone");
        JsonObject user = userWithPhone(phone);
        useCode(phone, required(body, "smsCode"));
        user.addProperty("mobilePhoneVerified", true);
        user.addProperty("updatedAt", now());
        JsonObject reply = new JsonObject();
        reply.addProperty("number", 1);
        return reply;
    }

    private Object resetPasswordBySmsCode(HttpExchange exchange) throws Exception {
        JsonObject body = jsonBody(exchange);
        String phone = required(body, "mobilePhone");
        JsonObject user = userWithPhone(phone);
        useCode(phone, required(body, "smsCode"));
        setPassword(user, required(body, "password"));
        user.addProperty("updatedAt", now());
        return success();
    }

    /** A right code is used up; a wrong one stays refused. */
    private void useCode(String phone, String code) throws Reply {
        JsonElement held = table("smsCodes").get(phone);
        if (held == null || !held.getAsString().equals(code)) {
            throw error(400, WRONG_SMS_CODE, "Wrong SMS code.");
        }
        table("smsCodes").remove(phone);
    }

    private JsonObject userWithPhone(String phone) throws Reply {
        JsonObject user = findBy("mobilePhone", phone);
        if (user == null) {
            throw error(400, PHONE_NOT_FOUND, "No user with phone " + phone + ".");
        }
        return user;
    }

    // installations: one per installationId; a second POST of the same id updates it

    private Object installations(HttpExchange exchange) throws Exception {
        String rest = rest(exchange, "/installations");
        String method = exchange.getRequestMethod();
        JsonObject installations = table("installations");
        if (rest.isEmpty() && "POST".equals(method)) {
            JsonObject body = jsonBody(exchange);
            String installationId = required(body, "installationId");
            for (Map.Entry<String, JsonElement> entry : installations.entrySet()) {
                JsonObject held = entry.getValue().getAsJsonObject();
                if (installationId.equals(held.get("installationId").getAsString())) {
                    update(held, body);
                    JsonObject reply = new JsonObject();
                    reply.add("objectId", held.get("objectId"));
                    reply.add("createdAt", held.get("createdAt"));
                    reply.add("updatedAt", held.get("updatedAt"));
                    return reply;
                }
            }
            JsonObject installation = newObject(installations, body);
            JsonObject reply = new JsonObject();
            reply.add("objectId", installation.get("objectId"));
            reply.add("createdAt", installation.get("createdAt"));
            return reply;
        } else if (rest.startsWith("/") && rest.indexOf('/', 1) < 0) {
            JsonObject installation = installations.getAsJsonObject(rest.substring(1));
            if (installation == null) {
                throw error(404, NOT_FOUND, "No installation " + rest.substring(1) + ".");
            }
            if ("GET".equals(method)) {
                return installation;
            } else if ("PUT".equals(method)) {
                update(installation, jsonBody(exchange));
                JsonObject reply = new JsonObject();
                reply.add("updatedAt", installation.get("updatedAt"));
                return reply;
            }
        }
        throw error(404, NOT_FOUND, "No such path.");
    }

    // users and objects in the data

    private JsonObject newUser(JsonObject body) {
        JsonObject fields = body.deepCopy();
        fields.remove("password");
        fields.remove("installationIds");
        JsonObject user = newObject(table("users"), fields);
        addInstallations(user, body);
        return user;
    }

    private static JsonObject newObject(JsonObject table, JsonObject fields) {
        JsonObject object = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        object.addProperty("objectId", id);
        object.addProperty("createdAt", now());
        object.addProperty("updatedAt", now());
        apply(object, fields);
        table.add(id, object);
        return object;
    }

    /** Sets the given fields (a password is kept hashed); {"__op":"Delete"} removes one. */
    private static void update(JsonObject object, JsonObject fields) {
        JsonObject rest = fields.deepCopy();
        if (rest.has("password")) {
            setPassword(object, rest.remove("password").getAsString());
        }
        apply(object, rest);
        object.addProperty("updatedAt", now());
    }

    private static void apply(JsonObject object, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String key = field.getKey();
            if ("objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key)) {
                continue;
            }
            JsonElement value = field.getValue();
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")
                    && "Delete".equals(value.getAsJsonObject().get("__op").getAsString())) {
                object.remove(key);
            } else {
                object.add(key, value);
            }
        }
    }

    private static void addInstallations(JsonObject user, JsonObject body) {
        JsonArray ids = user.has("installationIds") ? user.getAsJsonArray("installationIds") : new JsonArray();
        if (body.has("installationIds") && body.get("installationIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("installationIds")) {
                if (!id.isJsonNull() && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        user.add("installationIds", ids);
    }

    private JsonObject findBy(String key, String value) {
        for (Map.Entry<String, JsonElement> entry : table("users").entrySet()) {
            JsonElement held = entry.getValue().getAsJsonObject().get(key);
            if (held != null && held.isJsonPrimitive() && held.getAsString().equals(value)) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** The user of that name, or else of that phone. */
    private JsonObject userNamed(String username) throws Reply {
        JsonObject user = findBy("username", username);
        if (user == null) {
            user = findBy("mobilePhone", username);
        }
        if (user == null) {
            throw error(400, USER_NOT_FOUND, "No user " + username + ".");
        }
        return user;
    }

    /** The user as others see it: no password. */
    private static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("passwordHash");
        view.remove("salt");
        return view;
    }

    private static void setPassword(JsonObject user, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        String saltHex = hex(salt);
        user.addProperty("salt", saltHex);
        user.addProperty("passwordHash", hash(saltHex, password));
    }

    private static void checkPassword(JsonObject user, String password) throws Reply {
        JsonElement salt = user.get("salt");
        if (salt == null || !hash(salt.getAsString(), password).equals(user.get("passwordHash").getAsString())) {
            throw error(400, WRONG_PASSWORD, "Wrong username or password.");
        }
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    // small helpers

    private JsonObject table(String name) {
        return table(server, name);
    }

    private static JsonObject table(BackendServer server, String name) {
        if (!server.data.has(name)) {
            server.data.add(name, new JsonObject());
        }
        return server.data.getAsJsonObject(name);
    }

    private static String rest(HttpExchange exchange, String path) {
        return exchange.getRequestURI().getPath().substring((BASE + path).length());
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws Exception {
        String body = BackendServer.body(exchange);
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = new JsonParser().parse(body);
        if (!json.isJsonObject()) {
            throw error(400, MISSING_FIELD, "A JSON object is needed.");
        }
        return json.getAsJsonObject();
    }

    private static String required(JsonObject body, String key) throws Reply {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw error(400, MISSING_FIELD, key + " is needed.");
        }
        return value.getAsString();
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static Reply error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("error", message);
        return new Reply(status, body);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
