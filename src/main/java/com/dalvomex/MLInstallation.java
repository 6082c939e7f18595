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

    // ---- Members push uses (issue 8): the current installation, its GCM registration id and push
    // type.

    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_PUSH_TYPE = "pushType";

    private static MLInstallation currentInstallation;

    /**
     * The installation of this app's install, made with its installation id on first use (again
     * when the stored id changes).
     */
    static synchronized MLInstallation getCurrentInstallation() {
        String id = currentInstallationId();
        if (currentInstallation == null || !id.equals(currentInstallation.get(KEY_INSTALLATION_ID))) {
            currentInstallation = new MLInstallation();
            currentInstallation.put(KEY_INSTALLATION_ID, id);
        }
        return currentInstallation;
    }

    String getGcmRegistrationId() {
        Object id = get(KEY_REGISTRATION_ID);
        return id instanceof String ? (String) id : null;
    }

    void setGcmRegistrationId(String registrationId) {
        put(KEY_REGISTRATION_ID, registrationId);
    }

    /** Push goes through GCM once there is a registration id. */
    void updatePushType() {
        if (getGcmRegistrationId() != null) {
            put(KEY_PUSH_TYPE, "gcm");
        }
    }

    /** Push goes through the SDK's own channel. */
    void enableLpnsPush() {
        put(KEY_PUSH_TYPE, "lpns");
    }
}
