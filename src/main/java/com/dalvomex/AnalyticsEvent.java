/*
 * Producers on any thread append to two static lists guarded by the class monitor. onEvent
 * snapshots and empties both lists inside that lock, then builds and sends the envelope outside
 * it, so new events can keep arriving during the upload. If the upload reports an error, each
 * snapshot is put back at the head of its list.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.internal.EventListener;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.MLUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue of session and page events. onEvent sends what is queued to DalvoMex.postUrl as
 * {"device": {...}, "sessions": [...], "pages": [...]}; events that fail to go out are queued again.
 */
class AnalyticsEvent implements EventListener {

    private static final List<JSONObject> sessions = new ArrayList<>();
    private static final List<JSONObject> pages = new ArrayList<>();

    static void addSessionEvent(JSONObject event) {
        synchronized (AnalyticsEvent.class) {
            sessions.add(event);
        }
    }

    static void addPageEvent(JSONObject event) {
        synchronized (AnalyticsEvent.class) {
            pages.add(event);
        }
    }

    @Override
    public void onEvent(Object event) {
        final List<JSONObject> sentSessions;
        final List<JSONObject> sentPages;
        synchronized (AnalyticsEvent.class) {
            // With nothing queued, no request is built, so an empty envelope never goes out.
            if (sessions.isEmpty() && pages.isEmpty()) {
                return;
            }
            // The copies are taken before clearing so that the failure handler can restore exactly
            // the events this upload carried.
            sentSessions = new ArrayList<>(sessions);
            sentPages = new ArrayList<>(pages);
            sessions.clear();
            pages.clear();
        }
        JSONObject device = new JSONObject(new DeviceParamsBuilder().buildDeviceParams(MLUtils.getUUID()));
        JSONObject envelope = new JSONBuilder()
                .putAlways("device", device)
                .putAlways("sessions", new JSONArray(sentSessions))
                .putAlways("pages", new JSONArray(sentPages))
                .build();
        send(JsonPostRequests.sendJson(envelope), new Runnable() {
            @Override
            public void run() {
                synchronized (AnalyticsEvent.class) {
                    // Inserting at index 0 keeps the failed events ahead of any queued while the
                    // send ran, so the next upload keeps their order.
                    sessions.addAll(0, sentSessions);
                    pages.addAll(0, sentPages);
                }
            }
        });
    }

    /**
     * Runs the upload request on the calling thread; requeue runs if it fails.
     */
    static void send(RequestTask task, final Runnable requeue) {
        task.setCallback(new VoidResponseTask(new MLCallback<Void>() {
            @Override
            void internalDone(Void result, MLException e) {
                // Only an error triggers the requeue; on success there is nothing to do, because
                // the lists were already cleared under the lock.
                if (e != null) {
                    MLLog.e("ML[AnalyticsEvent]", "Unable to send the analytics events.", e);
                    requeue.run();
                }
            }
        }));
        task.invokeCallback();
    }
}
