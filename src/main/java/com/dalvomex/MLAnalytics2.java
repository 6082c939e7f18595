package com.dalvomex;

import com.dalvomex.utils.MLUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Custom analytics events of the app, and game events (missions, purchases, virtual currency),
 * queued together and uploaded to the analytics batch endpoint.
 */
public class MLAnalytics2 {

    private static final EventParamsBuilder builder = new EventParamsBuilder();

    /**
     * Queues one event named eventId, with attrs as its attributes (each value as its text, null
     * ones left out), and has the queue uploaded. Throws when the manifest sets no ml_channel.
     */
    public static void logEvent(String eventId, Map<String, Object> attrs) {
        Map<String, String> segmentation = new HashMap<>();
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            Object value = entry.getValue();
            segmentation.put(entry.getKey(), value == null ? null : String.valueOf(value));
        }
        Map<String, Object> event = builder.buildEventParams(MLUtils.getUUID(),
                DalvoMex.getApplicationContext(), eventId, 1, System.currentTimeMillis(), segmentation);
        queue(new JSONObject(event));
    }

    // Game analytics: one mission runs at a time; a mission call with another id is ignored.

    public static void beginMission(String missionId, String type, String sessionId) {
        queue(GameMission.beginMission(missionId, type, sessionId));
    }

    public static void pauseMission(String missionId) {
        GameMission.pauseMission(missionId);
    }

    public static void resumeMission(String missionId) {
        GameMission.resumeMission(missionId);
    }

    public static void endMission(String missionId) {
        queue(GameMission.endMission(missionId));
    }

    /** The mission failed or was given up, for reason. */
    public static void endMissionWithReason(String missionId, String reason) {
        queue(GameMission.endMissionWithReason(missionId, reason));
    }

    /** The running mission's id, or null. */
    public static String getCurrentMissionId() {
        return GameMission.getCurrentMissionId();
    }

    /** A purchase with real money; priceAmount at least 0. */
    public static void logPurchase(String transactionId, String productId, String title,
                                   String paySource, long priceAmount, String priceCurrency,
                                   long virtualCurrencyAmount, String sessionId, String mission,
                                   String reason) {
        queue(PurchaseEvent.createPurchase(transactionId, productId, title, paySource, priceAmount,
                priceCurrency, virtualCurrencyAmount, sessionId, mission, reason));
    }

    /** number of itemId bought for virtualCurrencyAmount of the game's currency. */
    public static void logVirtualCurrencyWithAmount(String itemId, String type, int number,
                                                    long virtualCurrencyAmount, String sessionId,
                                                    String mission) {
        queue(VirtualCurrencyEvent.createWithAmount(itemId, type, number, virtualCurrencyAmount,
                sessionId, mission));
    }

    public static void logVirtualCurrencyWithoutAmount(String itemId, String type, int number,
                                                       String sessionId, String mission) {
        queue(VirtualCurrencyEvent.createWithoutAmount(itemId, type, number, sessionId, mission));
    }

    public static void logVirtualCurrencyWithReason(String itemId, String type, int number,
                                                    String reason, String sessionId, String mission) {
        queue(VirtualCurrencyEvent.createWithReason(itemId, type, number, reason, sessionId, mission));
    }

    /** Queues the event (none: a refused mission call) and has the queue uploaded. */
    private static void queue(JSONObject event) {
        if (event != null) {
            CustomAnalyticsEvent.addEvent(event);
            DalvoMex.eventDispatcher.dispatchSecondaryEvents();
        }
    }
}
