/*
 * Wraps one reply from the push server's HTTP endpoints. fromJSONObject reads the three top-level
 * fields and parseMessages turns data's "messages" array into PushMessage objects in array order.
 */
package com.dalvomex.internal.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the push server's HTTP paths: {"success": bool, "code": int, "data": {...}}. data holds
 * "server": ["host:port"] for a node, "messages": [message...] for the offline messages.
 */
public class PushResponse {

    private final boolean success;
    private final int code;
    private final JSONObject data;

    private PushResponse(boolean success, int code, JSONObject data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public static PushResponse fromJSONObject(JSONObject json) {
        // A missing or non-object "data" is replaced by an empty object, so getData and
        // parseMessages never see null.
        JSONObject data = json.optJSONObject("data");
        // Missing fields default to false and 0, so a reply without "success" counts as a failure.
        return new PushResponse(json.optBoolean("success"), json.optInt("code"),
                data == null ? new JSONObject() : data);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Returns an empty list when "messages" is missing or not an array. It throws JSONException if
     * an element is not an object, and the messages before it are discarded.
     */
    public List<PushMessage> parseMessages() throws JSONException {
        List<PushMessage> messages = new ArrayList<>();
        JSONArray list = data.optJSONArray("messages");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                messages.add(PushMessage.fromJSONObject(list.getJSONObject(i)));
            }
        }
        return messages;
    }
}
