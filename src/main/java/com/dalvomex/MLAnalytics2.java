package com.dalvomex;

import com.dalvomex.utils.MLUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Custom analytics events of the app.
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
        // EventParamsBuilder sends its duration argument as the event's timestamp.
        Map<String, Object> event = builder.buildEventParams(MLUtils.getUUID(),
                DalvoMex.getApplicationContext(), eventId, 1, System.currentTimeMillis(), segmentation);
        AnalyticsEvent2.addEvent(new JSONObject(event));
        DalvoMex.eventDispatcher.dispatchSecondaryEvents();
    }
}
