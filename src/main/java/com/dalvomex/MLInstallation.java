package com.dalvomex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Date;
import java.util.UUID;

/**
 * This app installation as the server knows it.
 */
public class MLInstallation extends MLObject {

    private static final String KEY_INSTALLATION_ID = "installationId";

    public MLInstallation() {
        super("_Installation");
    }

    /**
     * A random id made on first use and kept in the SDK's preferences.
     */
    static String getCurrentInstallationId() {
        SharedPreferences prefs = DalvoMex.getApplicationContext()
                .getSharedPreferences(DalvoMex.getPreferencesName(), Context.MODE_PRIVATE);
        synchronized (MLInstallation.class) {
            String id = prefs.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTALLATION_ID, id).apply();
            }
            return id;
        }
    }

    /**
     * The app's channel: the ml_channel meta-data of the manifest's application; null without it.
     */
    static String getCurrentChannel() {
        Context context = DalvoMex.getApplicationContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("ml_channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * When the app was first installed on this device; null if the package can't be read.
     */
    static Date getInstallDate() {
        Context context = DalvoMex.getApplicationContext();
        try {
            return new Date(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
