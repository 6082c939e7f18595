/*
 * Builds analytics payloads as string-keyed maps for home-page views, sign-up, order-level and
 * per-product submit, pay and cancel steps, and product and category views, then passes each to
 * MLAnalytics2.logEvent under a fixed event name. Every public builder except logHomePageView goes
 * through logEvent. logEvent adds the current user id, using an empty string when there is none,
 * and turns any non-null orderId or productId into a String. logHomePageView calls MLAnalytics2
 * directly and adds the user id and a channel value itself. logProductPaymentEvent is the shared
 * builder behind two payment events that differ only in name. Nothing is kept between calls, and
 * each call fills a new HashMap.
 */
package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.dalvomex.MLAnalytics2;
import com.ixdelin.mobile.module.common.util2.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsEvents {

    /**
     * Skips logEvent, so it repeats the user-id step itself and does not stringify ids; the body
     * has only userId and channel.
     */
    public static void logHomePageView(Context context) {
        Map<String, Object> eventBody = new HashMap<>();

        String userId = AccountManager.getInstance().getUserId(context);
        eventBody.put("userId", null == userId ? "" : userId);

        // The null check covers an application with no meta-data bundle, and the getString default
        // also covers a key mapped to null, so channel is never null.
        Bundle metaData = context.getApplicationInfo().metaData;
        String channel = "";
        if (metaData != null && metaData.containsKey("ml_channel")) {
            channel = metaData.getString("ml_channel", "");
        }
        eventBody.put("channel", channel);
        MLAnalytics2.logEvent("ViewHomePage", eventBody);

    }

    /**
     * tel is sent exactly as given, null included; userId is added later by logEvent.
     */
    public static void logSignUp(Context context, String tel) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("tel", tel);
        logEvent(context, "SignUp", eventBody);
    }

    /**
     * Per-product cancel; carries the same fields as the payment detail event except
     * productAllowanceType, plus cancelReason and cancelTiming. productId goes in as a boxed
     * Integer and is sent as text by logEvent.
     */
    public static void logCancelOrderDetail(Context context, String orderId, int productId, String productName,
                                            String productType, long productUnitPrice, int productAmount, long productTotalPrice, long productAllowanceAmount,
                                            long productPaymentAmount, int paymentMethod, String cancelReason, String cancelTiming) {

        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("productId", productId);
        eventBody.put("productName", productName);
        eventBody.put("productType", productType);
        eventBody.put("productUnitPrice", productUnitPrice);
        eventBody.put("productAmount", productAmount);
        eventBody.put("productTotalPrice", productTotalPrice);
        eventBody.put("productAllowanceAmount", productAllowanceAmount);
        eventBody.put("productPaymentAmount", productPaymentAmount);
        eventBody.put("paymentMethod", paymentMethod);
        eventBody.put("cancelReason", cancelReason);
        eventBody.put("cancelTiming", cancelTiming);

        logEvent(context, "CancelOrderDetail", eventBody);
    }

    /**
     * Same payload and fields as logPayProductCategory; only the event name "PayOrderDetail"
     * differs.
     */
    public static void logPayOrderDetail(Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount,
                                         long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {

        logProductPaymentEvent("PayOrderDetail", context, orderId, productId, productName, productType, productUnitPrice, productAmount, productTotalPrice, productAllowanceAmount,
                productAllowanceType, productPaymentAmount, paymentMethod);
    }

    /**
     * Order-level counterpart of logSubmitOrderDetail; shipPrice is an int while the order total
     * is a long.
     */
    public static void logSubmitOrder(Context context, String orderId, long orderTotalPrice, int shipPrice) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("orderTotalPrice", orderTotalPrice);
        eventBody.put("shipPrice", shipPrice);
        logEvent(context, "SubmitOrder", eventBody);
    }

    /**
     * Order-level cancel; unlike the per-product variant it adds shipPrice and has no product
     * fields.
     */
    public static void logCancelOrder(Context context, String orderId, long orderTotalPrice, int shipPrice, long allowanceAmount, long paymentAmount, int paymentMethod,
                                      String cancelReason, String cancelTiming) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("orderTotalPrice", orderTotalPrice);
        eventBody.put("shipPrice", shipPrice);
        eventBody.put("allowanceAmount", allowanceAmount);
        eventBody.put("paymentAmount", paymentAmount);
        eventBody.put("paymentMethod", paymentMethod);
        eventBody.put("cancelReason", cancelReason);
        eventBody.put("cancelTiming", cancelTiming);

        logEvent(context, "CancelOrder", eventBody);
    }

    /**
     * Order-level payment; allowanceType is the only string field besides orderId.
     */
    public static void logPayOrder(Context context, String orderId, long orderTotalPrice, int shipPrice, long allowanceAmount, String allowanceType, long paymentAmount, int paymentMethod) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("orderTotalPrice", orderTotalPrice);
        eventBody.put("shipPrice", shipPrice);
        eventBody.put("allowanceAmount", allowanceAmount);
        eventBody.put("allowanceType", allowanceType);
        eventBody.put("paymentAmount", paymentAmount);
        eventBody.put("paymentMethod", paymentMethod);
        logEvent(context, "PayOrder", eventBody);
    }

    /**
     * productId is typed Object so a number or a string can be passed; logEvent turns a Long 42
     * into "42", while a null productId stays null in the map.
     */
    public static void logSubmitOrderDetail(Context context, String orderId, Object productId, String productName, String productType, long productUnitPrice, int productAmount,
                                            long productTotalPrice) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("productId", productId);
        eventBody.put("productName", productName);
        eventBody.put("productUnitPrice", productUnitPrice);
        eventBody.put("productAmount", productAmount);
        eventBody.put("productTotalPrice", productTotalPrice);
        eventBody.put("productType", productType);

        logEvent(context, "SubmitOrderDetail", eventBody);
    }

    /**
     * Private; reached only through logViewProductFromList, which picks productType.
     */
    private static void logViewProduct(Context context, String productId, String productName, String productType) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("productId", productId);
        eventBody.put("productName", productName);
        eventBody.put("productType", productType);

        logEvent(context, "ViewProduct", eventBody);
    }

    /**
     * The first category becomes productType, so ["A","B"] sends "A", while a null or empty list
     * sends "".
     */
    public static void logViewProductFromList(Context context, String productId, String productName, List<String> categoryList) {
        if (categoryList!=null) {
            logViewProduct(context, productId, productName, categoryList.size() > 0 ? categoryList.get(0) : "");
        }else {
            logViewProduct(context, productId, productName, "");
        }
    }

    /**
     * The home-page position is sent under the key "seq", not under its parameter name.
     */
    public static void logViewProductCategory(Context context, String categoryId, String categoryName, boolean isRecommend, boolean isBanner, int indexOfHomePage) {

        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("categoryId", categoryId);
        eventBody.put("categoryName", categoryName);
        eventBody.put("recommend", isRecommend);
        eventBody.put("banner", isBanner);
        eventBody.put("seq", indexOfHomePage);

        logEvent(context, "ViewProductCategory", eventBody);
    }

    /**
     * Writes into the caller's map, so any userId the caller set is overwritten and the map holds
     * the converted ids after the call.
     */
    public static void logEvent(Context context, String event, Map<String, Object> eventBody) {
        String userId = AccountManager.getInstance().getUserId(context);
        eventBody.put("userId", null == userId ? "" : userId);

        // 将orderId和productId转为String
        if (eventBody.get("orderId") != null) {
            eventBody.put("orderId", String.valueOf(eventBody.get("orderId")));
        }

        if (eventBody.get("productId") != null) {
            eventBody.put("productId", String.valueOf(eventBody.get("productId")));
        }

        MLAnalytics2.logEvent(event, eventBody);
    }

    /**
     * Takes the event name first, unlike the other builders, so different payment events can share
     * one field layout.
     */
    public static void logProductPaymentEvent(String event, Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount,
                                               long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {
        Map<String, Object> eventBody = new HashMap<>();
        eventBody.put("orderId", orderId);
        eventBody.put("productId", productId);
        eventBody.put("productName", productName);
        eventBody.put("productType", productType);
        eventBody.put("productUnitPrice", productUnitPrice);
        eventBody.put("productAmount", productAmount);
        eventBody.put("productTotalPrice", productTotalPrice);
        eventBody.put("productAllowanceAmount", productAllowanceAmount);
        eventBody.put("productAllowanceType", productAllowanceType);
        eventBody.put("productPaymentAmount", productPaymentAmount);
        eventBody.put("paymentMethod", paymentMethod);

        logEvent(context, event, eventBody);
    }

    /**
     * Same fields as logPayOrderDetail, sent under "PayProductCategory".
     */
    public static void logPayProductCategory(Context context, String orderId, int productId, String productName, String productType, long productUnitPrice, int productAmount,
                                             long productTotalPrice, long productAllowanceAmount, String productAllowanceType, long productPaymentAmount, int paymentMethod) {
        logProductPaymentEvent("PayProductCategory", context, orderId, productId, productName, productType, productUnitPrice, productAmount, productTotalPrice,
                productAllowanceAmount, productAllowanceType, productPaymentAmount, paymentMethod);
    }
}
