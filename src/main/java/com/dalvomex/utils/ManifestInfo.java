/*
 * Answers questions about the app's own manifest through PackageManager: version, meta-data
 * values, requested permissions, and declared services and receivers. Every lookup turns
 * NameNotFoundException into a neutral answer ("", null, 0 or false), so callers never handle it.
 * Push setup reads the meta-data getters, checks declarations with hasPermissions,
 * isServiceDeclared and isReceiverDeclared, and shows the two fixed messages when a check fails.
 * Each call makes a new PackageManager query and caches nothing.
 */
package com.dalvomex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the app's manifest declares: version, meta-data, permissions, services and receivers.
 * Push is set up by meta-data: PUSH_TYPE ("gcm" or "lpns"), PUSH_HEARTBEAT (ms).
 */
public class ManifestInfo {

    public static final String PUSH_TYPE = "com.dalvomex.push.type";
    public static final String PUSH_HEARTBEAT = "com.dalvomex.push.heartbeat";
    /**
     * Only the presence of this key is checked, never its value.
     */
    private static final String GMS_VERSION = "com.google.android.gms.version";

    /** The versionName, "" when the manifest has none. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns null both when the lookup fails and when the application declares no meta-data.
     */
    public static Bundle getApplicationMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** "gcm", "lpns", or null when the manifest names none. */
    public static String getPushType(Context context) {
        Bundle metaData = getApplicationMetaData(context);
        return metaData == null ? null : metaData.getString(PUSH_TYPE);
    }

    /** The heartbeat interval in ms; 0 when not set. */
    public static long getPushHeartBeat(Context context) {
        Bundle metaData = getApplicationMetaData(context);
        // A numeric meta-data value in the manifest arrives as a Number, typically Integer, and is
        // widened. Other values go through text parsing below.
        Object value = metaData == null ? null : metaData.get(PUSH_HEARTBEAT);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // A string value such as "30000" parses to 30000. Text that is not a whole number,
            // such as "30s", falls to 0, the same as a missing key.
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasConfigGmsVersion(Context context) {
        Bundle metaData = getApplicationMetaData(context);
        return metaData != null && metaData.containsKey(GMS_VERSION);
    }

    /** Whether the manifest asks for every one of permissions. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions has a null array. Treating it as an empty list
            // means only an empty permissions argument can pass.
            List<String> requested = info.requestedPermissions == null
                    ? Collections.<String>emptyList() : Arrays.asList(info.requestedPermissions);
            // Names must match exactly, including case. An empty permissions array returns true.
            return requested.containsAll(Arrays.asList(permissions));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceDeclared(Context context, Class<?> service) {
        try {
            // Resolves the class against this app's package, and throws NameNotFoundException when
            // the manifest has no such service.
            context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether receiver is declared, guarded by permission when one is given, and receives each of
     * intents.
     */
    public static boolean isReceiverDeclared(Context context, Class<?> receiver, String permission,
                                             Intent[] intents) {
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo info = pm.getReceiverInfo(new ComponentName(context, receiver), 0);
            // When permission is given, the receiver's declared permission must equal it exactly.
            // A receiver declaring none fails the check. A null permission skips the check.
            if (permission != null && !permission.equals(info.permission)) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Each intent must resolve to this exact receiver class. Another receiver handling the
        // intent does not count. An empty intents array passes once the receiver is declared.
        for (Intent intent : intents) {
            boolean found = false;
            for (ResolveInfo resolve : pm.queryBroadcastReceivers(intent, 0)) {
                // Compares the fully qualified class name with the manifest's receiver name as
                // resolved.
                if (resolve.activityInfo != null && receiver.getName().equals(resolve.activityInfo.name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fixed text listing what the GCM checks expect. It is not built from the results of those
     * checks.
     */
    public static String getGcmManifestMessage() {
        return "GCM push is off: the manifest needs the permissions INTERNET, ACCESS_NETWORK_STATE, "
                + "WAKE_LOCK, GET_ACCOUNTS, com.google.android.c2dm.permission.RECEIVE and "
                + "<package>.permission.C2D_MESSAGE, the service com.dalvomex.MLPushService and the "
                + "receiver com.dalvomex.GcmBroadcastReceiver for com.google.android.c2dm.intent.RECEIVE "
                + "and REGISTRATION.";
    }

    /**
     * Fixed text listing what the LPNS checks expect. It is not built from the results of those
     * checks.
     */
    public static String getLpnsManifestMessage() {
        return "LPNS push is off: the manifest needs the permissions INTERNET, ACCESS_NETWORK_STATE, "
                + "WAKE_LOCK and RECEIVE_BOOT_COMPLETED, the services com.dalvomex.MLPushService and "
                + "(Android M+) com.dalvomex.MLJobPushService, and the receivers "
                + "com.dalvomex.MLBootReceiver (BOOT_COMPLETED, CONNECTIVITY_CHANGE) and "
                + "com.dalvomex.MLHeartBeatReceiver (com.dalvomex.push.intent.HEARTBEAT, RECONNECT).";
    }
}
