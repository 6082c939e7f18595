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

    JSONObject toJSONObject() {
        return new JSONBuilder()
                .putIfNotNull("productId", productId)
                .putIfNotNull("orderId", orderId)
                .putIfNotNull("purchaseToken", purchaseToken)
                .build();
    }
}
