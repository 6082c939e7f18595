/*
 * Keeps a GCM registration id for this installation. start() reuses the id stored on the
 * installation only while the app version and the MD5 of the manifest sender id match the values
 * saved in preferences. Otherwise it registers again on an AsyncTask. There the sender id is read
 * from meta-data, registered, set on the installation and saved. After a successful save, the
 * current version and sender hash are recorded so later starts can reuse the id.
 */
package com.dalvomex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvomex.exception.MLException;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;
import com.dalvomex.utils.Md5;
import com.dalvomex.utils.PreferencesUtils;

class GcmPushJob extends BaseIntentService {

    private static final String TAG = "ML[GCMPushJob]";
    /**
     * Preference keys holding the app version and the MD5 of the sender id seen at the last
     * successful registration.
     */
    private static final String GCM_APP_VERSION = "gcm_appVersion";
    private static final String GCM_SENDER_ID = "gcm_senderId";

    private GoogleCloudMessaging gcmClient;
    /**
     * Written by start() on the calling thread and overwritten by the background registration.
     */
    private String registrationId;

    GcmPushJob(Context context) {
        super(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void start() {

        gcmClient = GoogleCloudMessaging.getInstance(appContext);
        registrationId = getStoredRegistrationId(appContext);

        // An empty string is how getStoredRegistrationId signals that registration must run again.
        if (registrationId.isEmpty()) {
            registerInBackground();
        }
    }

    /**
     * 获取已保存的GCM注册id，若不存在或App版本、sender id已变化则返回空字符串
     */
    private String getStoredRegistrationId(Context context) {
        String registrationId = MLInstallation.getCurrentInstallation().getGcmRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            MLLog.i(TAG, "Registration not found.");
            return "";
        }

        // A null default means a version that was never saved fails the equals check below, which
        // forces registration.
        String registeredVersion = PreferencesUtils.getString(context, DalvoMex.getPreferencesName(), GCM_APP_VERSION, null);
        String currentVersion = ManifestInfo.getAppVersion(context);

        if (!currentVersion.equals(registeredVersion)) {
            MLLog.i(TAG, "App version has changed.");
            return "";
        }

        String registerSenderId = PreferencesUtils.getString(context, DalvoMex.getPreferencesName(), GCM_SENDER_ID, null);
        // Only the hash of the sender id is stored, so the comparison is hash against hash.
        String currentSenderId = Md5.encode(getSenderId());

        if (!currentSenderId.equals(registerSenderId)) {
            MLLog.i(TAG, "Sender id has changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * 从Manifest reader获取 GCM sender id
     *
     * @return String GCM sender id
     */
    private String getSenderId() {
        String senderId = null;
        Bundle metaData = ManifestInfo.getApplicationMetaData(appContext);

        if (metaData == null) {
            return senderId;
        }

        String metaSenderId = metaData.getString("com.dalvomex.push.gcm_sender_id");
        String prefix = "id:";

        // Example: the meta-data value "id:12345" gives "12345"; a value without the prefix is
        // logged and the method returns null, as it does when meta-data is missing.
        if (MLUtils.isNotNullAndNotEmpty(metaSenderId) && metaSenderId.startsWith(prefix)) {
            senderId = metaSenderId.substring(prefix.length());
            MLLog.i(TAG, "Using sender id " + senderId);
        } else if (MLUtils.isNotNullAndNotEmpty(metaSenderId)) {
            MLLog.e(TAG, "\"Found com.dalvomex.push.gcm_sender_id<meta-data> element with value \\\"\""
                    + metaSenderId
                    + "\"\\\", but the value is missing the expected \\\"id:\\\" \" + \"prefix.\")");
        }

        return senderId;
    }

    private void registerInBackground() {

        // Registration runs off the calling thread; onPostExecute logs the result message on the
        // main thread.
        new AsyncTask<Void, String, String>() {

            @Override
            protected void onPostExecute(String result) {
                logResult(result);
            }

            @Override
            protected String doInBackground(Void... voids) {

                String resultMsg;
                try {
                    // Normally set by start(), but recreated here in case it is null.
                    if (gcmClient == null) {
                        gcmClient = GoogleCloudMessaging.getInstance(appContext);
                    }

                    String senderId = getSenderId();

                    // A missing sender id is thrown and caught below, so the task result becomes
                    // an error message and no registration is attempted.
                    if (senderId == null) {
                        throw new IllegalStateException("The senderId is not set up.");
                    }

                    registrationId = gcmClient.register(senderId);

                    resultMsg = "Device registered, registration ID=" + registrationId
                            + ", using sender id " + senderId;

                    MLInstallation installation = MLInstallation.getCurrentInstallation();
                    installation.setGcmRegistrationId(registrationId);
                    installation.updatePushType();

                    // Version and sender hash are saved only after the installation save succeeds,
                    // so a failed save leaves them stale and the next start registers again.
                    MLInstallationManager.saveInBackground(installation, new SaveCallback() {
                        @Override
                        public void done(MLException e) {
                            if (e == null) {
                                String currentVersion = ManifestInfo.getAppVersion(DalvoMex.getApplicationContext());
                                //保存当前App版本及SenderId的MD5到本地，用于检测是否被更新过并重新注册
                                PreferencesUtils.putString(DalvoMex.getApplicationContext(),
                                        DalvoMex.getPreferencesName(), GCM_APP_VERSION, currentVersion);
                                PreferencesUtils.putString(DalvoMex.getApplicationContext(), DalvoMex.getPreferencesName(),
                                        GCM_SENDER_ID, Md5.encode(senderId));
                            }
                        }
                    });

                } catch (Exception e) {
                    resultMsg = "Error :" + e.getMessage();
                    // On any failure the installation is still saved, but without a callback, so
                    // the version and sender preferences are not written on this path.
                    MLInstallationManager.saveInBackground(MLInstallation.getCurrentInstallation());
                }
                return resultMsg;
            }

            private void logResult(String result) {
                MLLog.i(TAG, "Receive gcm register msg: " + result);
            }
        }.execute(null, null, null);
    }

}
