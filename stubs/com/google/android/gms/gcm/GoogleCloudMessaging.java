/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging
 * (play-services-gcm, not served here; GCM itself is shut down): register answers a registration
 * id made from the sender id and the app's package, the same for the same pair.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder id = new StringBuilder("gcm:");
        for (String senderId : senderIds) {
            id.append(senderId).append(':');
        }
        return id.append(context.getPackageName()).toString();
    }
}
