/*
 * Builds a POST to cconfigs/keys whose JSON body holds the app id, the installation id and any
 * requested keys, and returns a RequestTask whose CloudConfigTask reports to the callback. A JSON
 * error while filling a field is rethrown through MLExceptionHandler.encodeJsonError, named after
 * that field.
 */
package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
class ConfigFetcher {

    public static RequestTask fetchConfigs(Collection<String> keys, ConfigCallback callback) {
        String url = String.format("%s/cconfigs/keys", DalvoMex.baseUrl);
        JSONObject params = new JSONObject();
        try {
            params.put("appId", DalvoMex.getAppId());
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("appId", e);
        }
        String appUserId = MLInstallation.currentInstallationId();
        try {
            params.put("installId", appUserId);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("installId", e);
        }
        // A null or empty collection leaves keys out of the body.
        if (keys != null && keys.size() > 0) {
            try {
                params.put("keys", new JSONArray(keys));
            } catch (JSONException e) {
                throw MLExceptionHandler.encodeJsonError("keys", e);
            }
        }
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1) // POST
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();
        return RequestTask.create(request, new CloudConfigTask(callback));
    }
}
