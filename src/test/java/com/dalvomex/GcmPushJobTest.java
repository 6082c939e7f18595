/*
 * Tests the GCM push path against the SdkServerTest server. gcmManifest makes the app's package
 * look set up for GCM, and startServerAndSdk applies it before DalvoMex.initialize. One test then
 * drives the push service start the SDK asks for until the GCM registration markers are saved. The
 * other hands a GCM message straight to GcmBroadcastReceiver and checks it is rebroadcast to the
 * app's push receiver with its extras. The service controller is kept in a field so stopService
 * can destroy it after each test.
 */
package com.dalvomex;

import static com.dalvomex.PushTestSupport.app;
import static com.dalvomex.PushTestSupport.manifest;
import static com.dalvomex.PushTestSupport.metaData;
import static com.dalvomex.PushTestSupport.nextPushServiceStart;
import static com.dalvomex.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.dalvomex.utils.ManifestInfo;
import com.dalvomex.utils.Md5;
import com.dalvomex.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

public class GcmPushJobTest extends SdkServerTest {

    /**
     * Null until a test builds the service; stopService checks for that.
     */
    private ServiceController<MLPushService> service;

    /** The app's manifest set up for GCM push, as PushRouter checks it. */
    static void gcmManifest() {
        metaData().putString(ManifestInfo.PUSH_TYPE, "gcm");
        // PushRouterTest removes only this entry to show that without it no push service starts.
        metaData().putInt("com.google.android.gms.version", 12451000);
        // The SDK is expected to use the part after "id:": the registration test expects
        // 1234567890 inside the registration id and its MD5 as the saved senderId.
        metaData().putString("com.dalvomex.push.gcm_sender_id", "id:1234567890");
        PackageInfo info = manifest();
        // Copies the requested permissions into an array three slots longer and fills the three
        // new slots at the end, keeping what the manifest already asked for.
        String[] permissions = Arrays.copyOf(info.requestedPermissions, info.requestedPermissions.length + 3);
        permissions[permissions.length - 3] = "com.google.android.c2dm.permission.RECEIVE";
        permissions[permissions.length - 2] = "android.permission.GET_ACCOUNTS";
        permissions[permissions.length - 1] = app().getPackageName() + ".permission.C2D_MESSAGE";
        info.requestedPermissions = permissions;

        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // The receiver is registered with the shadow package manager, guarded by the SEND
        // permission and filtered for RECEIVE and REGISTRATION, so a manifest check that looks it
        // up finds it.
        ComponentName receiver = new ComponentName(app(), GcmBroadcastReceiver.class);
        ActivityInfo receiverInfo = new ActivityInfo();
        receiverInfo.packageName = app().getPackageName();
        receiverInfo.name = GcmBroadcastReceiver.class.getName();
        receiverInfo.permission = "com.google.android.c2dm.permission.SEND";
        pm.addOrUpdateReceiver(receiverInfo);
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        pm.addIntentFilterForReceiver(receiver, filter);
    }

    @Before
    @Override
    public void startServerAndSdk() throws Exception {
        server = startServer();
        gcmManifest();
        PushTestSupport.freshInstallation();
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "test-app", "test-key", SERVER_URL);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void registersAndSavesTheInstallation() throws Exception {
        // Each round idles the main looper; the first MLPushService start found is built, created
        // and given its first command, and the wait ends once a controller exists.
        waitFor("push service start", () -> {
            Intent start = nextPushServiceStart();
            if (start != null) {
                service = Robolectric.buildService(MLPushService.class, start).create().startCommand(0, 1);
            }
            return service != null;
        });
        final String prefs = DalvoMex.getPreferencesName();
        // The saved senderId is taken as the sign that registration has finished before the
        // installation is read.
        waitFor("registration markers", () -> PreferencesUtils.getString(app(), prefs, "gcm_senderId", null) != null);

        MLInstallation installation = MLInstallation.getCurrentInstallation();
        assertEquals("gcm:1234567890:" + app().getPackageName(), installation.getGcmRegistrationId());
        assertEquals("gcm", installation.get("pushType"));
        // A non-null objectId shows the installation was saved on the test server.
        assertNotNull(installation.getObjectId());
        assertEquals(Md5.encode("1234567890"), PreferencesUtils.getString(app(), prefs, "gcm_senderId", null));
        assertEquals(ManifestInfo.getAppVersion(app()),
                PreferencesUtils.getString(app(), prefs, "gcm_appVersion", null));
    }

    @Test
    public void gcmMessageGoesOnToTheAppReceiver() {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "新订单").putExtra("orderId", "o-42");
        // onReceive is called directly, with no broadcast delivery; pushBroadcasts collects only
        // the rebroadcast it makes, filtered to the SDK's RECEIVE action.
        new GcmBroadcastReceiver().onReceive(app(), gcm);
        List<Intent> messages = PushTestSupport.pushBroadcasts();
        assertEquals(1, messages.size());
        // The explicit component shows the message is addressed to the app's push receiver, and
        // the extras arrive unchanged.
        assertEquals("com.ixdelin.mobile.module.common.push.PushReceiver",
                messages.get(0).getComponent().getClassName());
        assertEquals("新订单", messages.get(0).getStringExtra("alert"));
        assertEquals("o-42", messages.get(0).getStringExtra("orderId"));
    }
}
