/*
 * Shows one store, passed in the launching intent, on a map with a centred pin and its name and
 * address, and offers a driving route from the user's position. onCreate reads the store, builds
 * the toolbar and text views, forwards creation to the MapView and then sets up the map, which
 * also starts the location client. onLocationChanged keeps the latest successful fix in three
 * fields. The navigation button's click handler later reads them to build a route request for one
 * of two external map apps. The remaining lifecycle callbacks forward to the MapView and release
 * the location client.
 */
package com.ixdelin.mobile.module.store.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.AppUtils;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.models.Store;

import java.net.URISyntaxException;

public class StoreMapActivity extends BaseActivity implements AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;

    private TextView nameView;
    private TextView addressView;

    private Store store;

    /**
     * Origin of the route request. Only a successful fix in onLocationChanged fills these; until
     * one arrives they keep their defaults of 0.0 and null.
     */
    private double locationLat;
    private double locationLon;
    private String locationAddress;

    /**
     * Lets the location error dialog appear at most once per activity instance, however many
     * failed fixes follow.
     */
    private boolean locationErrorShown = false;
    private LatLng latLng;

    /**
     * Needs store to be set already, since both steps read its name and address.
     */
    private void initUi() {
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        textView.setText(store.getName());

        View nav = toolbar.findViewById(R.id.nav);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package checks run in order, so when both map apps are installed only the
                // first one is launched. With neither installed, a toast is shown and nothing is
                // started.
                Intent intent = new Intent();
                if (AppUtils.isAppInstalled(StoreMapActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        // Origin and destination are sent as latitude,longitude pairs with their
                        // addresses as names, and driving mode is requested.
                        intent = Intent.parseUri("intent://map/direction?origin=latlng:" + locationLat + "," + locationLon +
                                                "|name:" + locationAddress +
                                                "&destination=latlng:" + store.getLatitude() + "," + store.getLongitude() +
                                                "|name:" + store.getAddress() +
                                                "&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);

                    } catch (URISyntaxException e) {
                        LogUtils.log("URISyntaxException : " + e.getMessage());
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (AppUtils.isAppInstalled(StoreMapActivity.this, "com.autonavi.minimap")) {
                    // Same route through the second app's URI scheme: the source comes from the
                    // last fix, and the destination comes from the store, named by its address.
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" +
                            "&slat=" + locationLat +
                            "&slon=" + locationLon +
                            "&dlat=" + store.getLatitude() +
                            "&dlon=" + store.getLongitude() +
                            "&dname=" + store.getAddress() +
                            "&dev=0&m=0&t=2"));
                    startActivity(intent);
                } else {
                    LogUtils.showToastRes(StoreMapActivity.this, R.string.fragment_store_map_nav_toast);
                }
            }
        });

        // The toolbar's navigation icon set here finishes the activity; routing hangs off the
        // separate nav view above.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.store_map_name);
        nameView.setText(store.getName());
        addressView = (TextView) findViewById(R.id.store_map_address);
        addressView.setText(store.getAddress());
        mapView = (MapView) findViewById(R.id.map);
    }

    /**
     * The null check keeps the marker and the location client from being created twice if this is
     * called again.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapAndLocation();
        }
    }

    private void setupMapAndLocation() {
        latLng = new LatLng(store.getLatitude(), store.getLongitude());
        // Anchoring at 0.5, 0.5 centres the pin image on the store's coordinates.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_normal))).showInfoWindow();

        // The camera starts centred on the store at zoom 18, tilt 0 and bearing 30.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 30)));

        //gaode location
        locationClient = new AMapLocationClient(getApplicationContext());
        // Fixes and failures both arrive in onLocationChanged. startLocation runs inside the
        // Runnable handed to withPermissions for LOCATION.
        locationClient.setLocationListener(this);
        withPermissions(LOCATION, new Runnable() {
            @Override
            public void run() {
                // Without the permission the client reports it, in the location error dialog.
                locationClient.startLocation();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because setContentView is followed by initUi, which uses the store. The
        // intent must carry a Store under this key.
        store = (Store) getIntent().getSerializableExtra("intent_store_key");
        setContentView(R.layout.mstore_activity_store_map);
        initUi();
        // initUi must run before this because it assigns mapView, and the MapView gets onCreate
        // before initMap asks it for the map.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client exists only once setupMapAndLocation has run; nulling it stops a second
        // destroy.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtils.log("onLocationChanged aMapLocation : " + aMapLocation);
        // Only a non-null result with the success code updates the stored origin. A null result is
        // logged and otherwise ignored.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
            locationLat = aMapLocation.getLatitude();//获取纬度
            locationLon =  aMapLocation.getLongitude();//获取经度
            locationAddress = aMapLocation.getAddress();
            LogUtils.log("onLocationChanged mLocationAddr : "+locationAddress);
            LogUtils.log("onLocationChanged mLocationLon : "+locationLon);
            LogUtils.log("onLocationChanged mLocationLat : "+locationLat);
        }else if (aMapLocation != null) {
            //定位失败
            LogUtils.log("location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            if (!locationErrorShown) {
                DialogHelper.showLocateErrorDialog(this,aMapLocation.getErrorInfo());
                locationErrorShown = true;
            }
        }
    }

    /**
     * The MapView needs each of these lifecycle calls forwarded to keep its rendering and saved
     * state in step with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
