/*
 * Holds a latitude and longitude pair, both set once by the constructor and read only through the
 * getters.
 */
package com.dalvomex;

public class MLGeoPoint {

    private final double latitude;
    private final double longitude;

    public MLGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
