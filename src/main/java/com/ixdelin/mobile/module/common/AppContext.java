package com.ixdelin.mobile.module.common;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.dalvomex.DalvoMex;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: starts what nothing else starts, and holds the user's place.
 */
public class AppContext extends Application implements AMapLocationListener {

    private static AppContext instance;

    /** The user's place; latitude 0 until a location is known. */
    private LatLng latLng = new LatLng(0, 0);
    private AMapLocationClient locationClient;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DalvoMex.initialize(this, getString(R.string.app_id), getString(R.string.app_key), getString(R.string.server_url));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /** Locates again, e.g. once the user has granted the location permission. */
    public void startLocation() {
        locationClient.startLocation();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** Error code 0 is a fix; anything else keeps the last known place. */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }
}
