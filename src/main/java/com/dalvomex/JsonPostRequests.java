/*
 * Builds a request task that sends a JSON object to DalvoMex.postUrl with the default headers.
 */
package com.dalvomex;

import org.json.JSONObject;

class JsonPostRequests {
    public static RequestTask sendJson(JSONObject json) {
        String url = DalvoMex.postUrl;

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(json))
                .headers(MLHeaders.defaultHeaders())
                .build();

        // No response task is attached, only the request.
        return RequestTask.create(request, null);
    }
}
