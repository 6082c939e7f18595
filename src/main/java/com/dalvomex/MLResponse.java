/*
 * Holds a status code and the raw body text for callers to read in the form they want.
 */
package com.dalvomex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply: its HTTP status and body text, read as String, JSONObject or JSONArray.
 */
class MLResponse {

    private final int statusCode;
    private final String body;

    MLResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseAsString() {
        return body;
    }

    /**
     * String returns the body as it is. JSONObject and JSONArray parse it and throw JSONException
     * on text of the wrong kind, such as an empty body. Any other type also throws JSONException.
     */
    @SuppressWarnings("unchecked")
    public <T> T parseResponse(Class<T> type) throws JSONException {
        if (type == String.class) {
            return (T) body;
        } else if (type == JSONObject.class) {
            return (T) new JSONObject(body);
        } else if (type == JSONArray.class) {
            return (T) new JSONArray(body);
        }
        throw new JSONException("Unsupported response type " + type.getName());
    }
}
