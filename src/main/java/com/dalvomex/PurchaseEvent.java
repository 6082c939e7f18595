package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;
import com.dalvomex.utils.Validator;

import org.json.JSONObject;

/**
 * Purchase record; created and turned into JSON in one step by createPurchase.
 */
class PurchaseEvent extends TimedPayload {
    private String sessionId;
    private String title;
    private String productId;
    private String paySource;
    private long virtualCurrencyAmount;
    private String source;
    private long priceAmount;
    private String priceCurrency;
    private String mission;
    private String reason;
    private String transactionId;

    static JSONObject createPurchase(String transactionId, String productId, String title,
                                     String paySource,
                                     long priceAmount, String priceCurrency,
                                     long virtualCurrencyAmount,
                                     String sessionId,
                                     String mission,
                                     String reason) {
        // Checks run before the event is built: productId must be non-null and priceAmount at
        // least 0, else nothing is recorded.
        Validator.assertNotNull(productId, "productId");
        Validator.assertIsPositiveNumberOrZero(priceAmount, "priceAmount");
        PurchaseEvent event = new PurchaseEvent();
        event.sessionId = sessionId;
        event.title = title;
        event.productId = productId;
        event.paySource = paySource;
        event.mission = mission;
        event.virtualCurrencyAmount = virtualCurrencyAmount;
        event.priceAmount = priceAmount;
        event.priceCurrency = priceCurrency;
        // source is always "1" for purchases made through this factory.
        event.source = "1";
        event.reason = reason;
        event.transactionId = transactionId;
        return event.toJson();
    }


    @Override
    JSONObject toJson() {
        // The channel is required; a null channel throws before the JSON is built.
        String userId = MLUser.getCurrentUserId();
        String channel = MLInstallation.getCurrentChannel();
        if (channel == null) {
            throw MLExceptionHandler.channelNotSetUp();
        }
        // Every field is written, null or not; the uuid and timestamp are new on each call.
        return new JSONBuilder()
                .putAlways("uuid", MLUtils.getUUID())
                .putAlways("sessionId", sessionId)
                .putAlways("appId", DalvoMex.getAppId())
                .putAlways("channel", channel)
                .putAlways("appVersion", ManifestInfo.getAppVersion(DalvoMex.getApplicationContext()))
                .putAlways("installationId", MLInstallation.getCurrentInstallationId())
                .putAlways("userId", userId)
                .putAlways("title", title)
                .putAlways("productId", productId)
                .putAlways("paySource", paySource)
                .putAlways("mission", mission)
                .putAlways("virtualCurrencyAmount", virtualCurrencyAmount)
                .putAlways("priceAmount", priceAmount)
                .putAlways("priceCurrency", priceCurrency)
                .putAlways("source", source)
                .putAlways("reason", reason)
                .putAlways("transactionId", transactionId)
                .putAlways("timestamp", currentTimeSeconds())
                .build();
    }

}
