/*
 * Encodes a relation field as a typed JSON value that names the target class and holds no objects
 * of it.
 */
package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field relating an object to objects of the target class.
 */
public class MLRelation<T extends MLObject> {

    private final String targetClass;

    public MLRelation(String targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * The result is always {"__type": "Relation", "className": target}; a JSONException becomes
     * the SDK's encode error.
     */
    Object encode(Encoder encoder) {
        JSONObject json = new JSONObject();
        try {
            json.put("__type", "Relation");
            json.put("className", targetClass);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("Relation", e);
        }
        return json;
    }
}
