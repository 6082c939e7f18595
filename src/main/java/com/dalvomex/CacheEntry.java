/*
 * Wraps a value encoded to JSON with PointerEncoder under the key object, and bases equality and
 * hashing on an Md5 digest of that JSON, so entries with the same encoded content compare equal.
 */
package com.dalvomex;

import com.dalvomex.utils.Md5;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
class CacheEntry {

    private JSONObject data;
    private String hash;

    public CacheEntry(Object object) throws JSONException {
        data = new JSONObject();
        data.put("object", JsonEncoder.encodeValue(object, PointerEncoder.getInstance()));
        hash = Md5.encode(data.toString());
    }

    /**
     * Logs and returns null if the object key cannot be read.
     */
    public Object getObject() {
        Object object = null;
        try {
            object = data.get("object");
        } catch (JSONException e) {
            MLLog.e("Unable to encode the cache.\n" + e.getMessage());
        }
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        // Non-CacheEntry arguments fall back to Object.equals.
        return obj != null && obj instanceof CacheEntry ?
                hash.equals(((CacheEntry) obj).hash) : super.equals(obj);
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }
}
