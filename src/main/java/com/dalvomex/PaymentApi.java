/*
 * Builds the request that posts a JSON array of payment data to the payments path under
 * DalvoMex.baseUrl.
 */
package com.dalvomex;

import org.json.JSONArray;

class PaymentApi {

    public static RequestTask postPayments(JSONArray params) {
        String url = String.format("%s/payments", DalvoMex.baseUrl);
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();
        // The task is created with a null callback.
        return RequestTask.create(request, null);
    }
}
