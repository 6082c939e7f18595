package com.ixdelin.mobile.module.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixdelin.mobile.module.common.R;

/**
 * The app's receiver of the SDK's push messages (com.dalvomex.push.intent.RECEIVE): it logs each
 * message with its extras and shows it as a notification, its "title" (the app's name when it has
 * none) over its "alert". A message without an alert shows nothing.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";
    private static final String CHANNEL = "push";
    /** Each message gets its own notification. */
    private static int lastId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append('=').append(extras.get(key)).append(' ');
            }
        }
        Log.i(TAG, "Push message: " + text.toString().trim());

        String alert = intent.getStringExtra("alert");
        if (TextUtils.isEmpty(alert)) {
            return;
        }
        String title = intent.getStringExtra("title");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.mcommon_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(++lastId, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(alert)
                .setAutoCancel(true)
                .build());
    }
}
