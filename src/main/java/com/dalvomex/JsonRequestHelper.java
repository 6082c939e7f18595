/*
 * Wraps a JSON object as the body of a request to DalvoMex.postJsonUrl, with default headers and
 * no callback.
 */
package com.dalvomex;

import org.json.JSONObject;

class JsonRequestHelper {

    public static RequestTask postJson(JSONObject json) {
        String url = DalvoMex.postJsonUrl;
        return RequestTask.create(new MLRequest.Builder().method(1).url(url)
                .body(MLRequest.Body.from(json)).headers(MLHeaders.defaultHeaders()).build(), null);
    }

}
