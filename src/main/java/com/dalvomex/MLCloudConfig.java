package com.dalvomex;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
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

    /** The values of keys (all values when keys is null); none of them known is an error. */
    public static void fetchInBackground(Collection<String> keys, ConfigCallback callback) {
        DalvoMex.runInBackground(ConfigFetcher.fetchConfigs(keys, callback));
    }

    public Object get(String key) {
        return values.get(key);
    }
}
