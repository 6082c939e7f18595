package com.dalvomex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Manifest changes and waits the push tests share.
 */
final class PushTestSupport {

    static final String RECEIVE = "com.dalvomex.push.intent.RECEIVE";

    private PushTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's package as the PackageManager serves it; changes show in later look-ups. */
    static PackageInfo manifest() {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
    }

    static Bundle metaData() {
        PackageInfo info = manifest();
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        return info.applicationInfo.metaData;
    }

    /**
     * A fresh install: drops the current installation an earlier test left in the SDK (it keeps
     * one for the process), with the push type and server id that test gave it.
     */
    static void freshInstallation() {
        try {
            Field current = MLInstallation.class.getDeclaredField("currentInstallation");
            current.setAccessible(true);
            current.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (running the main looper) until condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("not within 15 s: " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The next service start the app asked for, for MLPushService; null when there is none. */
    static Intent nextPushServiceStart() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && MLPushService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The push messages broadcast so far. */
    static List<Intent> pushBroadcasts() {
        List<Intent> messages = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (RECEIVE.equals(intent.getAction())) {
                messages.add(intent);
            }
        }
        return messages;
    }
}
