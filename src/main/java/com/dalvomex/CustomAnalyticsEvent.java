package com.dalvomex;

import com.dalvomex.internal.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue of custom and game events (MLAnalytics2). onEvent sends what is queued to
 * DalvoMex.batchEndpoint as one JSON array; events that fail to go out are queued again.
 */
class CustomAnalyticsEvent implements EventListener {

    private static final List<JSONObject> events = new ArrayList<>();

    static void addEvent(JSONObject event) {
        synchronized (CustomAnalyticsEvent.class) {
            events.add(event);
        }
    }

    @Override
    public void onEvent(Object event) {
        final List<JSONObject> sent;
        synchronized (CustomAnalyticsEvent.class) {
            if (events.isEmpty()) {
                return;
            }
            sent = new ArrayList<>(events);
            events.clear();
        }
        AnalyticsEvent.send(BatchRequests.sendBatch(new JSONArray(sent)), new Runnable() {
            @Override
            public void run() {
                synchronized (CustomAnalyticsEvent.class) {
                    events.addAll(0, sent);
                }
            }
        });
    }
}
