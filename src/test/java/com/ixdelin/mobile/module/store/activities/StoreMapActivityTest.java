/*
 * Tests the store map screen by reaching it the way a user does: open() builds the item screen for
 * ri1, waits for its stores grid, clicks the first store and builds StoreMapActivity from the
 * recorded intent, keeping the controller for lifecycle steps. install() registers package names
 * with the shadow package manager, which decides what tapping the nav button starts, and tapNav()
 * returns that intent or null. Backend.answerPermissions and Backend.gpsFix drive the location
 * side. The error test idles the main looper until a dialog appears, then feeds the screen another
 * error directly.
 */
package com.ixdelin.mobile.module.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.reverse.ReserveTests;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The store map, opened from a reservation item's store row, with the real AMap 2D map and location client. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapActivityTest {

    /**
     * The first store's address, shown in the info panel and in both navigation URIs.
     */
    private static final String ADDRESS = "海淀区中关村大街1号";

    private BackendServer server;
    /**
     * Kept so a test can take the same activity open() returned through pause, stop and destroy.
     */
    private ActivityController<StoreMapActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The map of the first store on a reservation item's stores page. */
    private StoreMapActivity open() throws Exception {
        // Only an id extra, with no mallId, unlike the open() in ReserveDetailActivityTest.
        Intent item = new Intent(RuntimeEnvironment.getApplication(), ReserveDetailActivity.class).putExtra("id", "ri1");
        final ReserveDetailActivity detail = Robolectric.buildActivity(ReserveDetailActivity.class, item).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ReserveTests.layOut(detail);
                GridView stores = (GridView) detail.findViewById(com.ixdelin.mobile.module.reverse.R.id.reserve_stores);
                return stores != null && stores.getAdapter() != null;
            }
        });
        GridView stores = (GridView) detail.findViewById(com.ixdelin.mobile.module.reverse.R.id.reserve_stores);
        // The click passes a freshly built cell to the grid's item click, so the store grid need
        // not be laid out.
        stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
        controller = Robolectric.buildActivity(StoreMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo holding just the name is enough for the shadow package manager to list the
        // package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent tapNav(StoreMapActivity activity) {
        activity.findViewById(R.id.nav).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheStoreWithItsMarkerAndCamera() throws Exception {
        StoreMapActivity activity = open();
        assertEquals("中关村店", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("中关村店", ((TextView) activity.findViewById(R.id.store_map_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) activity.findViewById(R.id.store_map_address)).getText().toString());

        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(39.9837, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.3164, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        // The marker sits on the store's coordinates, and the camera centres there at zoom 18,
        // checked with a looser tolerance.
        assertEquals(39.9837, map.getCameraPosition().target.latitude, 1e-4);

        // the map and the location client go with the screen
        controller.pause().stop().destroy();
        // The full teardown runs without throwing and leaves the activity destroyed.
        assertTrue(activity.isDestroyed());
    }

    /**
     * The map asks for the location permission; granted, a GPS fix through the location client goes
     * into the route handed to the AMap app.
     */
    @Test
    public void locatesTheUserOnceAllowedAndHandsTheRouteToAmap() throws Exception {
        // With com.autonavi.minimap installed, the nav button builds an androidamap route intent.
        install("com.autonavi.minimap");
        StoreMapActivity activity = open();
        // Granting the permission lets the location client start.
        Backend.answerPermissions(activity, true);

        Intent route = tapNav(activity);
        long end = System.currentTimeMillis() + 20000;
        // Keeps feeding GPS fixes and tapping again, for up to 20 seconds, until the route's start
        // latitude is no longer 0.0.
        while (route.getDataString().contains("slat=0.0") && System.currentTimeMillis() < end) {
            Backend.gpsFix(39.91, 116.40);
            Thread.sleep(50);
            route = tapNav(activity);
        }
        String uri = route.getDataString();
        assertTrue(uri, uri.startsWith("androidamap://route?"));
        // the SDK gives the fix in its own (GCJ-02) coordinates, a little off the GPS ones
        double slat = Double.parseDouble(uri.replaceAll(".*&slat=([^&]*)&.*", "$1"));
        // A 0.01 tolerance absorbs the shift between the GPS fix and the SDK's coordinates.
        assertEquals(39.91, slat, 0.01);
        // The destination carries the store's coordinates and its address as plain text.
        assertTrue(uri, uri.contains("&dlat=39.9837&dlon=116.3164&dname=" + ADDRESS + "&"));
    }

    @Test
    public void baiduMapComesFirst() throws Exception {
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        Intent route = tapNav(open());
        // With both packages installed, com.baidu.BaiduMap is picked, and the route uses its bdapp
        // scheme with the destination as lat,lng plus name.
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        assertEquals("bdapp", route.getScheme());
        assertTrue(route.getDataString().contains("destination=latlng:39.9837,116.3164|name:" + ADDRESS));
    }

    @Test
    public void withoutANavigationAppOnlyAToast() throws Exception {
        StoreMapActivity activity = open();
        Backend.answerPermissions(activity, true);
        // With no navigation package installed nothing starts, so tapNav gives null and a toast
        // shows instead.
        assertNull(tapNav(activity));
        assertEquals(activity.getString(R.string.fragment_store_map_nav_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The location permission denied, the client reports error 12: one dialog however often. */
    @Test
    public void aLocationErrorShowsOneDialog() throws Exception {
        StoreMapActivity activity = open();
        Backend.answerPermissions(activity, false);
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper in 100 ms steps for up to 10 seconds until the denied location
        // produces a dialog.
        while (ShadowDialog.getShownDialogs().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(activity.getString(com.ixdelin.mobile.module.common.R.string.locate_error_info)));
        // The message carries the client's error code, checked here as #1201.
        assertTrue(message.getText().toString().contains("#1201"));

        AMapLocation again = new AMapLocation("lbs");
        again.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        activity.onLocationChanged(again);
        // A second permission error fed straight into onLocationChanged still leaves one shown
        // dialog, so repeated errors do not stack dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
