package com.ixdelin.mobile.module.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.models.Store;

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

/** The store map with the real AMap 2D map and location client. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapActivityTest {

    private static final String ADDRESS = "朝阳区建国路 88 号";

    private ActivityController<StoreMapActivity> controller;

    private StoreMapActivity open() {
        Store store = new Store();
        store.setName("鲜果小铺");
        store.setAddress(ADDRESS);
        store.setLatitude(39.9087);
        store.setLongitude(116.4605);
        Intent intent = new Intent().putExtra("intent_store_key", store);
        controller = Robolectric.buildActivity(StoreMapActivity.class, intent).setup();
        return controller.get();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent tapNav(StoreMapActivity activity) {
        activity.findViewById(R.id.nav).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheStoreWithItsMarkerAndCamera() {
        StoreMapActivity activity = open();
        assertEquals("鲜果小铺", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("鲜果小铺", ((TextView) activity.findViewById(R.id.store_map_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) activity.findViewById(R.id.store_map_address)).getText().toString());

        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(39.9087, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.4605, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals(39.9087, map.getCameraPosition().target.latitude, 1e-4);

        // the map and the location client go with the screen
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /** A GPS fix through the location client goes into the route handed to the AMap app. */
    @Test
    public void locatesTheUserAndHandsTheRouteToAmap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        install("com.autonavi.minimap");
        StoreMapActivity activity = open();

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Intent route = tapNav(activity);
        long end = System.currentTimeMillis() + 20000;
        while (route.getDataString().contains("slat=0.0") && System.currentTimeMillis() < end) {
            Location gps = new Location(LocationManager.GPS_PROVIDER);
            gps.setLatitude(39.91);
            gps.setLongitude(116.40);
            gps.setAccuracy(5);
            gps.setTime(System.currentTimeMillis());
            gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(gps);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            route = tapNav(activity);
        }
        String uri = route.getDataString();
        assertTrue(uri, uri.startsWith("androidamap://route?"));
        // the SDK gives the fix in its own (GCJ-02) coordinates, a little off the GPS ones
        double slat = Double.parseDouble(uri.replaceAll(".*&slat=([^&]*)&.*", "$1"));
        assertEquals(39.91, slat, 0.01);
        assertTrue(uri, uri.contains("&dlat=39.9087&dlon=116.4605&dname=" + ADDRESS + "&"));
    }

    @Test
    public void baiduMapComesFirst() {
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        Intent route = tapNav(open());
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        assertEquals("bdapp", route.getScheme());
        assertTrue(route.getDataString().contains("destination=latlng:39.9087,116.4605|name:" + ADDRESS));
    }

    @Test
    public void withoutANavigationAppOnlyAToast() {
        StoreMapActivity activity = open();
        assertNull(tapNav(activity));
        assertEquals(activity.getString(R.string.fragment_store_map_nav_toast), ShadowToast.getTextOfLatestToast());
    }

    /** Without the location permission the client reports error 12: one dialog however often. */
    @Test
    public void aLocationErrorShowsOneDialog() {
        StoreMapActivity activity = open();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getShownDialogs().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(activity.getString(com.ixdelin.mobile.module.common.R.string.locate_error_info)));
        assertTrue(message.getText().toString().contains("#1201"));

        AMapLocation again = new AMapLocation("lbs");
        again.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        activity.onLocationChanged(again);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
