/*
 * Checks which push start DalvoMex.initialize asks for, based on the manifest Robolectric builds
 * for the app, after each test edits its permissions or metadata. The default manifest leads to an
 * MLPushService start and a pushType on the installation. Removing the boot permission, or the
 * Play services version from a GCM setup, leads to none, and an unknown push type makes initialize
 * throw.
 */
package com.dalvomex;

import static com.dalvomex.PushTestSupport.app;
import static com.dalvomex.PushTestSupport.manifest;
import static com.dalvomex.PushTestSupport.metaData;
import static com.dalvomex.PushTestSupport.nextPushServiceStart;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalvomex.utils.ManifestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which push the manifest turns on. Without a server: the installation saves only fail.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    /**
     * A fresh installation keeps a pushType left by an earlier test from passing the null checks;
     * idling the main looper runs work posted during initialize.
     */
    private static void start() {
        PushTestSupport.freshInstallation();
        DalvoMex.initialize(app(), "test-app", "test-key", SdkServerTest.SERVER_URL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lpnsManifestStartsThePushService() throws Exception {
        start();
        PushTestSupport.waitFor("push service start", () -> nextPushServiceStart() != null);
        assertNotNull(MLInstallation.getCurrentInstallation().get("pushType"));
    }

    @Test
    public void lpnsWithoutBootPermissionLeavesPushOff() {
        PackageInfo info = manifest();
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        // Removes the boot permission if present and keeps the rest, so only that permission
        // differs from the default setup.
        permissions.remove("android.permission.RECEIVE_BOOT_COMPLETED");
        info.requestedPermissions = permissions.toArray(new String[0]);
        start();
        assertNull(nextPushServiceStart());
        // No start and no pushType together show push stays off entirely.
        assertNull(MLInstallation.getCurrentInstallation().get("pushType"));
    }

    @Test
    public void gcmWithoutPlayServicesVersionStartsNothing() {
        GcmPushJobTest.gcmManifest();
        metaData().remove("com.google.android.gms.version");
        start();
        assertNull(nextPushServiceStart());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPushTypeIsRefused() {
        metaData().putString(ManifestInfo.PUSH_TYPE, "apns");
        start();
    }
}
