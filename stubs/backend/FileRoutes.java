/*
 * Stand-in for the SDK's file server (com.dalvomex, paths under /2.0/): public files kept as sent
 * and served back at the URL the upload's reply names, and the app's private file tree (files and
 * folders by full path: upload with overwrite and MD5 check, download, delete, move, copy, folders,
 * metadata listing, usage, batch delete/copy/move). Bytes are kept in memory. Errors are
 * {"errorCode": n, "error": "message"}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FileRoutes {

    static final String ROOT = "/2.0/";
    static final int FILE_NOT_FOUND = 101;
    static final int FILE_EXISTS = 137;
    static final int INVALID_PATH = 160;
    static final int HASH_MISMATCH = 161;

    private static final int FILE = 1;
    private static final int FOLDER = 2;

    /** A private file or folder. */
    private static final class Node {
        int type;
        byte[] bytes = new byte[0];
        String contentType;
        String createdAt = Instant.now().toString();
        String updatedAt = createdAt;

        Node(int type) {
            this.type = type;
        }

        Node copy() {
            Node copy = new Node(type);
            copy.bytes = bytes;
            copy.contentType = contentType;
            return copy;
        }
    }

    /** Public files by id: content type and bytes. */
    private final Map<String, Object[]> publicFiles = new ConcurrentHashMap<>();
    /** The private tree by full path ("/a/b.txt"); the root "/" is implied. */
    private final TreeMap<String, Node> tree = new TreeMap<>();

    static void register(BackendServer server) {
        FileRoutes routes = new FileRoutes();
        server.route(ROOT + "files/", routes::publicFile);
        server.route(ROOT + "privateFiles/statistics", ex -> routes.statistics());
        server.route(ROOT + "privateFiles/fileop/", routes::fileop);
        server.route(ROOT + "privateFiles/createFolder/", routes::createFolder);
        server.route(ROOT + "privateFiles/metaData", routes::metaData);
        server.route(ROOT + "privateFiles/move", ex -> routes.transfer(ex, true));
        server.route(ROOT + "privateFiles/copy", ex -> routes.transfer(ex, false));
        server.route(ROOT + "privateFiles/batchDelete", routes::batchDelete);
        server.route(ROOT + "privateFiles/batchMove", ex -> routes.batch(ex, true));
        server.route(ROOT + "privateFiles/batchCopy", ex -> routes.batch(ex, false));
    }

    private static BackendServer.Reply fail(int status, int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("error", message);
        return new BackendServer.Reply(status, body);
    }

    /** The request path after the route's prefix, decoded. */
    private static String rest(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring((ROOT + prefix).length());
    }

    // PUT files/{name} keeps the bytes; GET files/{id}/{name} serves them.
    private Object publicFile(HttpExchange ex) throws Exception {
        String rest = rest(ex, "files/");
        if ("PUT".equals(ex.getRequestMethod())) {
            String id = UUID.randomUUID().toString().replace("-", "");
            publicFiles.put(id, new Object[]{ex.getRequestHeaders().getFirst("Content-Type"),
                    BackendServer.bodyBytes(ex)});
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("name", rest);
            reply.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + ROOT + "files/"
                    + id + "/" + URLEncoder.encode(rest, "UTF-8").replace("+", "%20"));
            return reply;
        }
        Object[] stored = publicFiles.get(rest.split("/")[0]);
        if (stored == null) {
            throw fail(404, FILE_NOT_FOUND, "No file at " + rest);
        }
        return stored[1];
    }

    /** "/a/b" from "a/b", "/a/b/" or ""; ".." and empty names are refused. */
    private static String normalize(String path) throws BackendServer.Reply {
        StringBuilder full = new StringBuilder();
        for (String name : path.split("/")) {
            if (name.equals("..") || name.equals(".")) {
                throw fail(400, INVALID_PATH, "Invalid path " + path);
            }
            if (!name.isEmpty()) {
                full.append('/').append(name);
            }
        }
        return full.length() == 0 ? "/" : full.toString();
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    private Node node(String path) {
        return path.equals("/") ? new Node(FOLDER) : tree.get(path);
    }

    private Node existing(String path) throws BackendServer.Reply {
        Node node = node(path);
        if (node == null) {
            throw fail(404, FILE_NOT_FOUND, "No file or folder at " + path);
        }
        return node;
    }

    /** The path and every node below it, by path. */
    private Map<String, Node> subtree(String path) {
        Map<String, Node> nodes = new TreeMap<>(tree.subMap(path + "/", path + "0"));
        nodes.put(path, tree.get(path));
        return nodes;
    }

    /** Makes the missing folders above path; a file on the way is refused. */
    private void makeParents(String path) throws BackendServer.Reply {
        for (String up = parent(path); !up.equals("/"); up = parent(up)) {
            Node node = tree.get(up);
            if (node != null && node.type == FILE) {
                throw fail(400, INVALID_PATH, up + " is a file");
            }
            if (node == null) {
                tree.put(up, new Node(FOLDER));
            }
        }
    }

    /** Makes room at path: refused if taken and not overwrite, else what was there goes. */
    private void clear(String path, boolean overwrite) throws BackendServer.Reply {
        if (node(path) != null) {
            if (!overwrite || path.equals("/")) {
                throw fail(400, FILE_EXISTS, "A file or folder exists at " + path);
            }
            tree.keySet().removeAll(subtree(path).keySet());
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Map<String, Object> meta(String path, Node node) throws Exception {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("path", path);
        meta.put("type", node.type);
        if (node.type == FILE) {
            meta.put("size", node.bytes.length);
            meta.put("hash", md5(node.bytes));
            meta.put("contentType", node.contentType);
        }
        meta.put("createdAt", node.createdAt);
        meta.put("updatedAt", node.updatedAt);
        return meta;
    }

    private Object statistics() {
        synchronized (tree) {
            int files = 0;
            long bytes = 0;
            for (Node node : tree.values()) {
                if (node.type == FILE) {
                    files++;
                    bytes += node.bytes.length;
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("fileNum", files);
            reply.put("fileCap", bytes);
            return reply;
        }
    }

    // PUT uploads (?overwrite=&hash=), GET downloads, DELETE removes a file or folder.
    private Object fileop(HttpExchange ex) throws Exception {
        String path = normalize(rest(ex, "privateFiles/fileop/"));
        Map<String, String> params = BackendServer.params(ex);
        byte[] body = BackendServer.bodyBytes(ex);
        synchronized (tree) {
            switch (ex.getRequestMethod()) {
                case "PUT":
                    String hash = params.get("hash");
                    if (hash != null && !hash.equalsIgnoreCase(md5(body))) {
                        throw fail(400, HASH_MISMATCH, "The content does not match hash " + hash);
                    }
                    Node old = node(path);
                    if (old != null && old.type == FOLDER) {
                        throw fail(400, FILE_EXISTS, "A folder exists at " + path);
                    }
                    clear(path, "true".equals(params.get("overwrite")));
                    makeParents(path);
                    Node file = new Node(FILE);
                    file.bytes = body;
                    file.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                    if (old != null) {
                        file.createdAt = old.createdAt;
                    }
                    tree.put(path, file);
                    return meta(path, file);
                case "GET":
                    Node node = existing(path);
                    if (node.type != FILE) {
                        throw fail(400, INVALID_PATH, path + " is a folder");
                    }
                    return node.bytes;
                case "DELETE":
                    existing(path);
                    if (path.equals("/")) {
                        throw fail(400, INVALID_PATH, "The root can't be deleted");
                    }
                    tree.keySet().removeAll(subtree(path).keySet());
                    return new LinkedHashMap<>();
                default:
                    throw fail(405, INVALID_PATH, ex.getRequestMethod() + " not allowed");
            }
        }
    }

    private Object createFolder(HttpExchange ex) throws Exception {
        String path = normalize(rest(ex, "privateFiles/createFolder/"));
        synchronized (tree) {
            Node node = node(path);
            if (node != null && node.type == FILE) {
                throw fail(400, FILE_EXISTS, "A file exists at " + path);
            }
            if (node == null) {
                makeParents(path);
                node = new Node(FOLDER);
                tree.put(path, node);
            }
            return meta(path, node);
        }
    }

    // metaData[/{path}]?list=&limit=&skip=: the node, and a folder's children when listed.
    private Object metaData(HttpExchange ex) throws Exception {
        String path = normalize(rest(ex, "privateFiles/metaData"));
        Map<String, String> params = BackendServer.params(ex);
        synchronized (tree) {
            Node node = existing(path);
            Map<String, Object> meta = meta(path, node);
            if (node.type == FOLDER && "true".equals(params.get("list"))) {
                List<Object> children = new ArrayList<>();
                String prefix = path.equals("/") ? "/" : path + "/";
                for (Map.Entry<String, Node> e : tree.tailMap(prefix).entrySet()) {
                    String key = e.getKey();
                    if (!key.startsWith(prefix)) {
                        break;
                    }
                    if (key.indexOf('/', prefix.length()) < 0) {
                        children.add(meta(key, e.getValue()));
                    }
                }
                int skip = Math.min(Integer.parseInt(params.getOrDefault("skip", "0")), children.size());
                int limit = Integer.parseInt(params.getOrDefault("limit", "0"));
                int end = limit <= 0 ? children.size() : Math.min(children.size(), skip + limit);
                meta.put("list", children.subList(skip, end));
            }
            return meta;
        }
    }

    /** Moves or copies from's file or folder to to; returns the new node's metadata. */
    private Map<String, Object> transfer(String from, String to, boolean overwrite, boolean move)
            throws Exception {
        existing(from);
        if (from.equals("/") || to.equals(from) || to.startsWith(from + "/")
                || from.startsWith(to + "/")) {
            throw fail(400, INVALID_PATH, "Can't put " + from + " at " + to);
        }
        clear(to, overwrite);
        makeParents(to);
        for (Map.Entry<String, Node> e : subtree(from).entrySet()) {
            String key = to + e.getKey().substring(from.length());
            tree.put(key, move ? e.getValue() : e.getValue().copy());
            if (move) {
                tree.remove(e.getKey());
            }
        }
        return meta(to, tree.get(to));
    }

    // move|copy?overwrite=&from_path=&to_path=
    private Object transfer(HttpExchange ex, boolean move) throws Exception {
        Map<String, String> params = BackendServer.params(ex);
        if (params.get("from_path") == null || params.get("to_path") == null) {
            throw fail(400, INVALID_PATH, "from_path and to_path are needed");
        }
        synchronized (tree) {
            return transfer(normalize(params.get("from_path")), normalize(params.get("to_path")),
                    "true".equals(params.get("overwrite")), move);
        }
    }

    private static JsonArray paths(HttpExchange ex) throws Exception {
        JsonElement paths = new JsonParser().parse(BackendServer.body(ex)).getAsJsonObject().get("paths");
        if (paths == null || !paths.isJsonArray()) {
            throw fail(400, INVALID_PATH, "paths is needed");
        }
        return paths.getAsJsonArray();
    }

    // {"paths": [path...]} → {"is_all_deleted", "deleted_paths"}
    private Object batchDelete(HttpExchange ex) throws Exception {
        JsonArray paths = paths(ex);
        List<String> deleted = new ArrayList<>();
        synchronized (tree) {
            for (JsonElement item : paths) {
                String path = normalize(item.getAsString());
                if (!path.equals("/") && tree.containsKey(path)) {
                    tree.keySet().removeAll(subtree(path).keySet());
                    deleted.add(item.getAsString());
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("is_all_deleted", deleted.size() == paths.size());
        reply.put("deleted_paths", deleted);
        return reply;
    }

    // {"paths": [{"from", "to"}...]} → {"is_all_completed", "completed_paths" (the from paths)};
    // an existing target is not overwritten.
    private Object batch(HttpExchange ex, boolean move) throws Exception {
        JsonArray paths = paths(ex);
        List<String> completed = new ArrayList<>();
        synchronized (tree) {
            for (JsonElement item : paths) {
                JsonObject pair = item.getAsJsonObject();
                try {
                    transfer(normalize(pair.get("from").getAsString()),
                            normalize(pair.get("to").getAsString()), false, move);
                    completed.add(pair.get("from").getAsString());
                } catch (BackendServer.Reply refused) {
                    // left out of completed_paths
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("is_all_completed", completed.size() == paths.size());
        reply.put("completed_paths", completed);
        return reply;
    }
}
