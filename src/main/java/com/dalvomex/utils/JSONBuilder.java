/*
 * Builds a JSONObject through chained puts that turn org.json's checked JSONException into
 * MLException. build hands out the object it has been filling, not a copy.
 */
package com.dalvomex.utils;

import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {

    private final JSONObject json = new JSONObject();

    public JSONBuilder putAlways(String key, Object value) {
        try {
            // Storing JSONObject.NULL keeps the key as an explicit JSON null. org.json's put with
            // a plain null would remove the key instead.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // Raised for values org.json rejects, such as NaN or infinite doubles. It becomes an
            // unchecked INVALID_JSON MLException naming the key.
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    public JSONBuilder putIfNotNull(String key, Object value) {
        // Skips the key entirely, unlike putAlways, which writes null.
        return value == null ? this : putAlways(key, value);
    }

    /**
     * Returns the live object, so later puts on this builder still change what callers already
     * hold.
     */
    public JSONObject build() {
        return json;
    }
}
