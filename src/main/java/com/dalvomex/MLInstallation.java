package com.dalvomex;

import android.content.Context;
import android.content.SharedPreferences;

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
     * The name of currentInstallationId in the core commit that other branches start from.
     */
    static String getCurrentInstallationId() {
        return currentInstallationId();
    }

    /**
     * A random id made on first use and kept in the SDK's preferences.
     */
    static String currentInstallationId() {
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
}
