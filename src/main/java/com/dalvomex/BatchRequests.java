/*
 * Builds a request that carries a JSON array of commands to the batch endpoint with default
 * headers, and wraps it in a RequestTask without a callback.
 */
package com.dalvomex;

import org.json.JSONArray;

class BatchRequests {

  public static RequestTask sendBatch(JSONArray commands) {
    String url = DalvoMex.batchEndpoint;
    MLRequest actualRequest = new MLRequest.Builder().url(url)
        .method(1)
        .body(MLRequest.Body.from(commands))
        .headers(MLHeaders.defaultHeaders())
        .build();
    return RequestTask.create(actualRequest, null);
  }

}
