/*
 * Tests the LPNS push path against the push node of the SdkServerTest server. Four messages reach
 * the app as broadcasts in the order they were sent: one queued before the client connects, one
 * sent while it is connected, and two sent after the node drops the connection. The heartbeat
 * alarm is fired by hand so the client notices the dropped connection and reconnects. The last
 * message id LpnsPushJob keeps shows where it resumes.
 */
package com.dalvomex;

import static com.dalvomex.PushTestSupport.app;
import static com.dalvomex.PushTestSupport.waitFor;
import static com.dalvomex.PushTestSupport.nextPushServiceStart;
import static com.dalvomex.PushTestSupport.pushBroadcasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.utils.Md5;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import backend.PushRoutes;

public class LpnsPushJobTest extends SdkServerTest {

    private PushRoutes node;
    private String topic;
    private ServiceController<MLPushService> service;

    @Before
    public void pushNode() {
        node = PushRoutes.of(server);
        // Superclass @Before methods run first, so the SDK is initialized and the installation id
        // exists when the topic, the MD5 of app id plus installation id, is built.
        topic = Md5.encode(DalvoMex.getAppId() + MLInstallation.currentInstallationId());
    }

    @After
    public void stopPush() {
        if (service != null) {
            service.destroy();
        }
        // Null when PushRoutes.of threw in pushNode.
        if (node != null) {
            node.close();
        }
    }

    /**
     * The badges run 1 to 4 in send order, which the final loop checks against each broadcast's
     * position.
     */
    private static JsonObject message(String alert, int badge) {
        JsonObject message = new JsonObject();
        message.addProperty("alert", alert);
        message.addProperty("badge", badge);
        return message;
    }

    /** Fires the heartbeat alarm and hands the start it asks for to the service. */
    private void heartbeat() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm scheduled; fireAlarm sends it, and idling the
        // main looper lets the receiver run and request the service start checked next.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no heartbeat alarm", alarm);
        alarms.fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = nextPushServiceStart();
        assertNotNull("the alarm started no service", start);
        assertEquals(MLHeartBeatReceiver.HEARTBEAT, start.getAction());
        // The start goes to the existing controller with start id 2 after the first command's 1,
        // so the running service handles the heartbeat.
        service.withIntent(start).startCommand(0, 2);
    }

    @Test
    public void receivesOfflineAndOnlineMessagesAndReconnects() throws Exception {
        // Sent before the client exists, so the first broadcast can only come from what the node
        // held for the topic.
        node.push(topic, message("离线消息", 1), false);

        // DalvoMex.initialize routed push (manifest type "lpns") and asked for the service.
        waitFor("push service start", () -> (service = startService(nextPushServiceStart())) != null);
        waitFor("subscription", () -> node.subscribers(topic) == 1);
        waitFor("offline message", () -> pushBroadcasts().size() == 1);

        // push returns the node's record for the message; the kept last id is expected to be one
        // past it, here online + 1.
        long online = node.push(topic, message("在线消息", 2), false).get("id").getAsLong();
        waitFor("online message", () -> pushBroadcasts().size() == 2);
        assertEquals(online + 1, LpnsPushJob.getLastMessageId());

        // With no subscriber left, the next two messages are held for the topic until the client
        // comes back.
        node.disconnect(topic);
        node.push(topic, message("断线时一", 3), false);
        long last = node.push(topic, message("断线时二", 4), false).get("id").getAsLong();
        // A heartbeat on the closed connection fails and the client connects again.
        waitFor("reconnect", () -> {
            // Each round with no subscriber fires another heartbeat, so the wait does not hinge on
            // one heartbeat alone causing the reconnect.
            if (node.subscribers(topic) == 0) {
                heartbeat();
            }
            return node.subscribers(topic) == 1;
        });
        waitFor("messages sent while away", () -> pushBroadcasts().size() == 4);

        List<Intent> messages = pushBroadcasts();
        String[] alerts = {"离线消息", "在线消息", "断线时一", "断线时二"};
        // Position i must hold the i-th alert sent and badge i + 1, proving order was kept across
        // the reconnect.
        for (int i = 0; i < alerts.length; i++) {
            Intent intent = messages.get(i);
            assertEquals("com.ixdelin.mobile.module.common.push.PushReceiver",
                    intent.getComponent().getClassName());
            assertEquals(alerts[i], intent.getStringExtra("alert"));
            assertEquals(i + 1, intent.getIntExtra("badge", 0));
        }
        // The client resumes after the last message it kept.
        waitFor("last message id kept", () -> LpnsPushJob.getLastMessageId() == last + 1);
    }

    /**
     * Null when no start was asked for, which keeps the push-service wait polling until one
     * appears.
     */
    private ServiceController<MLPushService> startService(Intent start) {
        return start == null ? null
                : Robolectric.buildService(MLPushService.class, start).create().startCommand(0, 1);
    }
}
