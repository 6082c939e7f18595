/*
 * Chooses the push transport from the push type declared in the manifest. For "gcm", it starts
 * MLPushService only when Play Services are available and the manifest declares the needed
 * service, permissions and receiver. Missing Play Services just saves the current installation,
 * and a wrong manifest only logs a warning. For "lpns", a complete manifest enables LPNS on the
 * installation, saves it in the background, and starts the service from the save callback. An
 * unknown type throws, and no type just saves the installation.
 */
package com.dalvomex;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalvomex.exception.MLException;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;

class PushRouter {

  private static final String TAG = "ML[PushRoute]";

  /**
   * save current MLInstallation.
   */
  static void saveCurrentInstallation () {
    MLInstallationManager.saveInBackground(MLInstallation.getCurrentInstallation());
  }


  /**
   * decide which push type will be used.
   */
  static void routePush(final Context context) {
    String pushType = ManifestInfo.getPushType(context);

    // The comparison is case-sensitive, so a type of "GCM" is not null, matches neither branch,
    // and throws below.
    if ("gcm".equals(pushType)) {
      if (!isGmsAvailable(context)) {
        // Without Play Services, the installation is saved but no push service is started.
        saveCurrentInstallation();
      } else if (!isGcmConfigured(context)) {
        MLLog.w(TAG, ManifestInfo.getGcmManifestMessage());
      } else {
        MLPushService.startService(context);
      }
    } else if ("lpns".equals(pushType)) {
      if (!isLpnsConfigured(context)) {
        MLLog.w(TAG, ManifestInfo.getLpnsManifestMessage());
      } else {
        MLInstallation installation = MLInstallation.getCurrentInstallation();
        installation.enableLpnsPush();
        // The service starts inside done whatever e is, so it starts after the save finishes, even
        // if the save failed.
        MLInstallationManager.saveInBackground(installation, new SaveCallback() {
          @Override
          public void done(MLException e) {
            MLPushService.startService(context);
          }
        });
      }
    } else if (pushType != null) {
      throw new IllegalArgumentException("Current sanctified push type (" + pushType + ") is not supported.");
    } else {
      saveCurrentInstallation();
    }
  }

  /**
   * check whether GMS is available.
   */
  private static boolean isGmsAvailable(Context context) {
    // When the manifest lacks the Play Services version entry, Play Services are never queried and
    // the result is false.
    if (!ManifestInfo.hasConfigGmsVersion(context)) {
      MLLog.i(TAG, "Play Services are not available.");
    } else {
      try {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
          // Recoverable and unrecoverable results differ only in the log message; both lead to
          // false.
          if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
            MLLog.i(TAG, "Please download Google Play Services APK.");
          } else {
            MLLog.i(TAG, "This device is not supported.");
          }
        } else {
          return true;
        }
      } catch (Exception e) {
        MLLog.i(TAG, "This device is not supported.");
      }
    }
    return false;
  }

  /**
   * check to use gcm on android device.
   *
   * 1. <uses-permission android:name="android.permission.INTERNET"/>
   * 2. <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
   * 3. <uses-permission android:name="android.permission.WAKE_LOCK"/>
   * 4. <uses-permission android:name="com.google.android.c2dm.permission.RECEIVE"/>
   * 5. <uses-permission android:name="android.permission.GET_ACCOUNTS"/>
   * 6. <uses-permission android:name="[package name].permission.C2D_MESSAGE"/>
   *
   * 1. <service android:name="com.dalvomex.MLPushService"/>
   * 2. <receiver android:name="com.dalvomex.GcmBroadcastReceiver"/> handling RECEIVE and REGISTRATION.
   */
  private static boolean isGcmConfigured(Context context) {
    // The checks run in the order service, permissions, receiver, and the first one missing
    // returns false.
    if (!ManifestInfo.isServiceDeclared(context, MLPushService.class)) {
      return false;
    }

    String packageName = context.getPackageName();

    // user-permission
    String[] permissions = new String[]{
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.WAKE_LOCK",
        "com.google.android.c2dm.permission.RECEIVE",
        "android.permission.GET_ACCOUNTS",
        packageName + ".permission.C2D_MESSAGE",
    };
    if (!ManifestInfo.hasPermissions(context, permissions)) {
      return false;
    }

    // setPackage limits each intent to this app, so only this app's receiver declaration can
    // match.
    Intent[] gcmIntents = new Intent[]{
        new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(packageName),
        new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(packageName),
    };
    if (!ManifestInfo.isReceiverDeclared(context, GcmBroadcastReceiver.class, null, gcmIntents)) {
      return false;
    }

    return true;
  }

  /**
   * check to use lpns.
   *
   * 1. <uses-permission android:name="android.permission.INTERNET"/>
   * 2. <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
   * 3. <uses-permission android:name="android.permission.WAKE_LOCK"/>
   * 4. <uses-permission android:name="android.permission.RECEIVE_BOOT_COMPLETED"/>
   *
   * 1. <service android:name="com.dalvomex.MLPushService"/>
   * 2. <service android:name="com.dalvomex.MLJobPushService"/> on Android M.
   * 3. <receiver android:name="com.dalvomex.MLBootReceiver"/>
   * 4. <receiver android:name="com.dalvomex.MLHeartBeatReceiver"/>
   */
  private static boolean isLpnsConfigured(Context context) {
    if (!ManifestInfo.isServiceDeclared(context, MLPushService.class)) {
      return false;
    }

    // MLJobPushService is required only when MLUtils.isAndroidM is true.
    if (MLUtils.isAndroidM()) {
      if (!ManifestInfo.isServiceDeclared(context, MLJobPushService.class)) {
        return false;
      }
    }

    String[] permissions = new String[]{
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.WAKE_LOCK",
        "android.permission.RECEIVE_BOOT_COMPLETED",
    };
    if (!ManifestInfo.hasPermissions(context, permissions)) {
      return false;
    }

    String packageName = context.getPackageName();

    Intent[] bootIntents = new Intent[]{
        new Intent("android.intent.action.BOOT_COMPLETED").setPackage(packageName),
        new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage(packageName),
    };
    // Both receiver checks always run, and the result is true only if both receivers are declared.
    boolean bootReceiverDeclared =
        ManifestInfo.isReceiverDeclared(context, MLBootReceiver.class, null, bootIntents);

    Intent[] heartBeatIntents = new Intent[]{
        new Intent(MLHeartBeatReceiver.HEARTBEAT).setPackage(packageName),
        new Intent(MLHeartBeatReceiver.RECONNECT).setPackage(packageName),
    };
    boolean heartBeatReceiverDeclared =
        ManifestInfo.isReceiverDeclared(context, MLHeartBeatReceiver.class, null, heartBeatIntents);

    return bootReceiverDeclared && heartBeatReceiverDeclared;
  }
}
