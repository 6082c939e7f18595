/*
 * Schedules the push alarms through AlarmManager and forwards each fired alarm to MLPushService as
 * a start command carrying the alarm's action. Every PendingIntent comes from alarm(), so a cancel
 * matches the one that was set: same receiver class, action and request code 0.
 */
package com.dalvomex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * The push alarms: a repeating HEARTBEAT every LpnsPushJob.heartBeatIntervalMs and a later
 * RECONNECT when no comet node could be had. Each alarm is handed to MLPushService with its action.
 */
public class MLHeartBeatReceiver extends BroadcastReceiver {

    static final String HEARTBEAT = "com.dalvomex.push.intent.HEARTBEAT";
    static final String RECONNECT = "com.dalvomex.push.intent.RECONNECT";
    /** How long after failing to get a comet node it is asked for again. */
    static final long RECONNECT_DELAY_MS = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MLPushService.class).setAction(intent.getAction()));
    }

    static void restartHeartbeat(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent heartbeat = alarm(context, HEARTBEAT);
        // Dropping the earlier heartbeat first leaves one schedule, using the current interval;
        // the first beat comes one interval from now.
        alarms.cancel(heartbeat);
        long interval = LpnsPushJob.heartBeatIntervalMs;
        // Elapsed-realtime time keeps counting while the device sleeps, and the wakeup type wakes
        // the device to deliver the beat.
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, heartbeat);
    }

    static void requestComet(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One-shot; asking again before it fires replaces the pending reconnect, since the
        // PendingIntent matches.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RECONNECT_DELAY_MS, alarm(context, RECONNECT));
    }

    static void cancelRequestComet(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(alarm(context, RECONNECT));
    }

    private static PendingIntent alarm(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, MLHeartBeatReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from Android M on, so older versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
