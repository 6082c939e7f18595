package com.dalvomex;

import com.dalvomex.utils.JSONBuilder;

import org.json.JSONObject;

/**
 * A store purchase to be verified by the server.
 */
public class MLReceipt {

    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    public MLReceipt(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    /** Has the server verify the purchase with the store. */
    public void verifyInBackground(VerifyReceiptCallback callback) {
        DalvoMex.runInBackground(PurchaseRequests.verifyReceiptRequest(this, callback));
    }

    /** The store's record of a subscription, through the server. */
    public static void getSubscriptionInBackground(String subscriptionId, String token,
                                                   RequestCallback<JSONObject> callback) {
        DalvoMex.runInBackground(PurchaseRequests.getSubscriptionRequest(subscriptionId, token, callback));
    }

    JSONObject toJSONObject() {
        return new JSONBuilder()
                .putIfNotNull("productId", productId)
                .putIfNotNull("orderId", orderId)
                .putIfNotNull("purchaseToken", purchaseToken)
                .build();
    }
}
