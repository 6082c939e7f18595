/*
 * Sends push messages to PushReceiver as broadcasts and checks the notifications it posts. A
 * message with a title and an alert shows both. One with an empty alert posts nothing. One without
 * a title takes the app name as its title.
 */
package com.ixdelin.mobile.module.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages as the SDK hands them to the app (LpnsPushJob's broadcast) show as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private static void push(Application app, String title, String alert) {
        // Addressed to PushReceiver by component. The alert and a badge of 1 always go in, and the
        // title goes in only when one is passed.
        Intent message = new Intent("com.dalvomex.push.intent.RECEIVE")
                .setComponent(new ComponentName(app, PushReceiver.class))
                .putExtra("alert", alert).putExtra("badge", 1);
        if (title != null) {
            message.putExtra("title", title);
        }
        app.sendBroadcast(message);
        // Idling the main looper runs the receiver before push returns, so the notifications are
        // in place for the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageShowsItsTitleAndAlert() {
        Application app = RuntimeEnvironment.getApplication();
        push(app, "订单已发货", "您的红富士苹果已发出");
        push(app, null, "");  // nothing to show
        push(app, null, "春节配送顺延一天");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("订单已发货", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("您的红富士苹果已发出", shadowOf(shown.get(0)).getContentText().toString());
        // The untitled third push falls back to the app_name string.
        assertEquals(app.getString(com.ixdelin.mobile.R.string.app_name), shadowOf(shown.get(1)).getContentTitle().toString());
    }
}
