/*
 * Holds a query on one class as an ordered map of where entries, a limit and a cache policy, and
 * turns it into JSON. whereEqualTo and whereGreaterThan fill the map. buildQueryJson encodes it,
 * and toJson adds the class name for nesting. findInBackground and countInBackground hand this
 * query and the callback to QueryRequests and run the result on DalvoMex's background runner. The
 * class name plus the query JSON also keys one cache file, which cacheResult writes and
 * getCachedResult reads.
 */
package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Md5;
import com.dalvomex.utils.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query on one class: "where" constraints, a limit, and how the cached reply is used.
 */
public class MLQuery<T extends MLObject> {

    public enum CachePolicy {
        CACHE_ONLY, CACHE_ELSE_NETWORK, CACHE_THEN_NETWORK, NETWORK_ELSE_CACHE, NETWORK_ONLY,
        IGNORE_CACHE
    }

    /** A condition on one key other than equality, e.g. {"$gt": 5}. */
    static class QueryConstraint {
        private final String operator;
        private final Object value;

        QueryConstraint(String operator, Object value) {
            this.operator = operator;
            this.value = value;
        }

        /**
         * Gives a one-key object mapping the operator to the encoded value; a JSONException
         * becomes the SDK's encode error.
         */
        Object encode(Encoder encoder) {
            try {
                return new JSONObject().put(operator, JsonEncoder.encodeValue(value, encoder));
            } catch (JSONException e) {
                throw MLExceptionHandler.encodeJsonError(operator, e);
            }
        }
    }

    /** Runs on each found object as it is decoded. */
    interface ResultHandler {
        void handle(MLObject object);
    }

    interface QueryEncodable {
        ResultHandler getHandler();
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String className;
    /**
     * Maps each key to a raw value (equality) or a QueryConstraint. A second condition on the same
     * key replaces the first, and insertion order is kept in the encoded where.
     */
    private final Map<String, Object> where = new LinkedHashMap<>();
    /**
     * Negative means no limit; buildQueryJson sends the limit only when it is 0 or more.
     */
    private int limit = -1;
    /**
     * Defaults to ignoring the cache; validateQuery rejects null.
     */
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;
    private Collection<String> selectedKeys;
    private QueryEncodable encodable;
    private boolean running;

    public MLQuery(String className) {
        this.className = className;
    }

    public MLQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public MLQuery<T> whereGreaterThan(String key, Object value) {
        where.put(key, new QueryConstraint("$gt", value));
        return this;
    }

    public String getClassName() {
        return className;
    }

    public int getLimit() {
        return limit;
    }

    /** -1: no limit. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /** Finds the matching objects as the cache policy says; none found is an error. */
    public void findInBackground(FindCallback<T> callback) {
        DalvoMex.runInBackground(QueryRequests.findObjects(this, callback));
    }

    public void countInBackground(CountCallback callback) {
        DalvoMex.runInBackground(QueryRequests.countObjects(this, callback));
    }

    Collection<String> getSelectedKeys() {
        return selectedKeys;
    }

    QueryEncodable getEncodable() {
        return encodable;
    }

    /** {"where": {...}, "limit": n (when set)}. */
    JSONObject buildQueryJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("where", JsonEncoder.encodeValue(where, PointerEncoder.getInstance()));
        // With the default -1 nothing is sent, while setLimit(0) still sends "limit": 0.
        if (limit >= 0) {
            json.put("limit", limit);
        }
        return json;
    }

    /** The query as a value inside another query. */
    Object toJson() {
        try {
            // Gives the same JSON as the request plus "className", so the class of a nested query
            // is known.
            return buildQueryJson().put("className", className);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("query", e);
        }
    }

    /**
     * Only the cache policy is checked, so a null set by setCachePolicy fails here.
     */
    void validateQuery() {
        Validator.assertNotNull(cachePolicy, "Cache policy");
    }

    void onRequestStarted() {
        running = true;
    }

    void onRequestFinished() {
        running = false;
    }

    /**
     * The last reply to this query (its class and the query sent), kept in the app's cache
     * directory; null clears it.
     */
    void cacheResult(JSONObject result) {
        File file = cacheFile();
        if (result == null) {
            file.delete();
            return;
        }
        // The MLQueryCache directory may not exist yet; without mkdirs the FileOutputStream would
        // fail.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(result.toString().getBytes(UTF8));
        } catch (IOException e) {
            // A write failure is only logged; the caller goes on without a cached copy.
            MLLog.w("ML[MLQuery]", "Unable to cache the query result: " + e.getMessage());
        }
    }

    String getCachedResult() {
        File file = cacheFile();
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file length. The loop is needed because read may return
            // fewer bytes than asked; -1 ends it early, so only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF8);
        } catch (IOException e) {
            // A read error is treated like a missing cache entry.
            return null;
        }
    }

    private File cacheFile() {
        String key;
        try {
            // The key is the class name, a colon and the query JSON, so a change of where or limit
            // gives a different key and file.
            key = className + ":" + buildQueryJson();
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("query", e);
        }
        // Needs the application context set up in DalvoMex before any caching call.
        File dir = new File(DalvoMex.getApplicationContext().getCacheDir(), "MLQueryCache");
        return new File(dir, Md5.encode(key));
    }
}
