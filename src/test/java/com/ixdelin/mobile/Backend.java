package com.ixdelin.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.BindException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test help: the backend stand-in on the server_url setting's port, and waiting for its answers;
 * the user's answer to a screen's permission request and a GPS fix.
 */
public final class Backend {

    private Backend() {
    }

    /**
     * Other test runs on this machine may hold the port for a while: waits for it (up to two
     * minutes) rather than fail.
     */
    public static BackendServer start() throws Exception {
        int port = Uri.parse(AppContext.getInstance().getString(R.string.server_url)).getPort();
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return BackendServer.start(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from okhttp's threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the server's answer");
    }

    /** The java.util.Timer threads (named "Timer-n") running now, such as the banners' auto-scroll. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** The screen has started timer threads since before was taken, and closing it ends each within two seconds. */
    public static void assertClosingEndsItsTimers(Set<Thread> before, ActivityController<?> screen) throws InterruptedException {
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        assertFalse(timers.isEmpty());
        screen.pause().stop().destroy();
        for (Thread thread : timers) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    /** The user answers the screen's permission request, the last screen it started: granted or denied. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A GPS fix at that place from the device's location manager; runs the main looper half a second. */
    public static void gpsFix(double latitude, double longitude) {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(latitude);
        gps.setLongitude(longitude);
        gps.setAccuracy(5);
        gps.setTime(System.currentTimeMillis());
        gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppContext.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The attributes of a custom analytics event the stand-in holds, of that id and with that
     * value under key, once it has come (events left from earlier runs may come too).
     */
    public static JsonObject event(final BackendServer server, final String eventId, final String key, final String value) throws Exception {
        final JsonObject[] found = new JsonObject[1];
        final JsonObject store = server.data.getAsJsonObject("analytics");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (store) {
                    for (JsonElement event : store.getAsJsonArray("events")) {
                        JsonObject attrs = event.getAsJsonObject().getAsJsonObject("attrs");
                        if (eventId.equals(event.getAsJsonObject().get("eventId").getAsString()) && attrs.has(key)
                                && value.equals(attrs.get(key).getAsString())) {
                            found[0] = attrs;
                        }
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
