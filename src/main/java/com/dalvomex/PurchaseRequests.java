/*
 * Builds request tasks for purchase checks; nothing is sent here. One sends a receipt's JSON to
 * the IAP verify endpoint and reports through a CallbackWrapper. The other asks the
 * getSubscription endpoint about a subscription and delivers the JSON reply through
 * JsonResultTask. Both use the default headers.
 */
package com.dalvomex;

import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.Validator;

import org.json.JSONObject;

class PurchaseRequests {

    public static RequestTask verifyReceiptRequest(MLReceipt receipt, VerifyReceiptCallback callback) {
        Validator.assertNotNull(receipt, "Receipt");

        String url = String.format("%s/IAP/Verify", DalvoMex.baseUrl);

        JSONObject json = receipt.toJSONObject();

        MLRequest request = new MLRequest.Builder()
                .url(url).method(1)
                .body(MLRequest.Body.from(json)).headers(MLHeaders.defaultHeaders())
                .build();

        return RequestTask.create(request, new CallbackWrapper(callback));
    }

    public static RequestTask getSubscriptionRequest(String subscriptionId, String token,
                                                     RequestCallback<JSONObject> callback) {
        Validator.assertNotNull(subscriptionId, "subscriptionId");
        Validator.assertNotNull(token, "token");

        String url = String.format("%s/google/getSubscription", DalvoMex.baseUrl);

        // packageName is read from the application context, so that context must be available when
        // this runs. subscriptionId and token were checked above, so they are always put.
        JSONObject params = new JSONBuilder()
                .putIfNotNull("packageName", DalvoMex.getApplicationContext().getPackageName())
                .putIfNotNull("subscriptionId", subscriptionId)
                .putIfNotNull("token", token)
                .build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();

        return RequestTask.create(request, new JsonResultTask(callback));
    }

}
