package com.dalvomex;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud config values, from the server's [{"key": k, "value": v}...].
 */
public class MLCloudConfig {

    private final Map<String, Object> values = new HashMap<>();

    MLCloudConfig(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.has("key")) {
                values.put(item.optString("key"), item.opt("value"));
            }
        }
    }

    public Object get(String key) {
        return values.get(key);
    }
}
