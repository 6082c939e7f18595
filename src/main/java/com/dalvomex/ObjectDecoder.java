package com.dalvomex;

import android.util.Base64;

import com.dalvomex.utils.MLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's typed JSON values ({"__type": Date, Bytes, Pointer, GeoPoint}) into their
 * objects. decode gives null for JSON it has nothing to do with, which callers keep as JSON.
 */
class ObjectDecoder {

    private static final ObjectDecoder INSTANCE = new ObjectDecoder();

    static ObjectDecoder getInstance() {
        return INSTANCE;
    }

    public ObjectDecoder() {
    }

    Object decode(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            String type = json.optString("__type", null);
            if ("Date".equals(type)) {
                return MLUtils.stringToDate(json.optString("iso"));
            } else if ("Bytes".equals(type)) {
                return Base64.decode(json.optString("base64"), Base64.NO_WRAP);
            } else if ("Pointer".equals(type)) {
                return resolveObject(json.optString("className"), json.optString("objectId"));
            } else if ("GeoPoint".equals(type)) {
                return new MLGeoPoint(json.optDouble("latitude"), json.optDouble("longitude"));
            }
            return null;
        }
        if (value instanceof JSONArray) {
            return null;
        }
        return value;
    }

    /**
     * The object a pointer (class name, object id) stands for; a new unfetched one by default.
     */
    public MLObject resolveObject(String className, String objectId) {
        return MLObject.createWithoutData(className, objectId);
    }
}
