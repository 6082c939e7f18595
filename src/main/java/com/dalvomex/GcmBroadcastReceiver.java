package com.dalvomex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Gets GCM's intents: each received message goes on to the app's push receiver as
 * com.dalvomex.push.intent.RECEIVE with the message's extras, as LpnsPushJob hands on its own.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ML[GcmReceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            MLLog.d(TAG, "Ignored " + intent.getAction());
            return;
        }
        if (DalvoMex.receiverClassName == null) {
            MLLog.w(TAG, "No receiver of com.dalvomex.push.intent.RECEIVE is declared.");
            return;
        }
        Intent message = new Intent("com.dalvomex.push.intent.RECEIVE");
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        message.setComponent(new ComponentName(context.getPackageName(), DalvoMex.receiverClassName));
        context.sendBroadcast(message);
    }
}
