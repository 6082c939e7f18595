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
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_CHANNEL = "channel";
    private static final String META_CHANNEL = "ml_channel";

    private static MLInstallation currentInstallation;

    public MLInstallation() {
        super("_Installation");
    }

    /** The installation of this app: one object, saved when the push code or the app asks. */
    public static synchronized MLInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new MLInstallation();
        }
        return currentInstallation;
    }

    /** Saves the installation with this device's id, type and channel. */
    @Override
    public void saveInBackground(SaveCallback callback) {
        MLInstallationManager.saveInBackground(this, callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends MLObject> void fetchInBackground(GetCallback<T> callback) {
        DalvoMex.runInBackground(InstallationApi.fetchInstallation(this, (GetCallback<MLInstallation>) callback));
    }

    /**
     * A random id made on first use and kept in the SDK's preferences, with the time it was made.
     */
    static String currentInstallationId() {
        SharedPreferences prefs = DalvoMex.getApplicationContext()
                .getSharedPreferences(DalvoMex.getPreferencesName(), Context.MODE_PRIVATE);
        synchronized (MLInstallation.class) {
            String id = prefs.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTALLATION_ID, id)
                        .putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).apply();
            }
            return id;
        }
    }

    /** When the installation id was made: the app's first run with the SDK. */
    static Date getInstallDate() {
        currentInstallationId();
        SharedPreferences prefs = DalvoMex.getApplicationContext()
                .getSharedPreferences(DalvoMex.getPreferencesName(), Context.MODE_PRIVATE);
        return new Date(prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis()));
    }

    /**
     * The app's channel: the ml_channel meta-data of the manifest's application; null without it.
     */
    static String currentChannel() {
        Context context = DalvoMex.getApplicationContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(META_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installation is sent with this device's id, type and channel. */
    @Override
    void beforeSave() {
        putIfChanged(KEY_INSTALLATION_ID, currentInstallationId());
        putIfChanged(KEY_DEVICE_TYPE, "android");
        putIfChanged(KEY_CHANNEL, currentChannel());
    }

    private void putIfChanged(String key, String value) {
        if (value != null && !value.equals(get(key))) {
            put(key, value);
        }
    }

    // Members push uses: the GCM registration id and the push type.

    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_PUSH_TYPE = "pushType";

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
