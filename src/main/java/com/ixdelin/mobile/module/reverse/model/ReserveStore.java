package com.ixdelin.mobile.module.reverse.model;

/**
 * A store where a reservation item is served; tels is comma-separated. The place is in latitude
 * and longitude.
 */
public class ReserveStore {

    private String id;
    private String name;
    private String pic;
    private String address;
    private String tels;
    private double latitude;
    private double longitude;

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTels() {
        return tels;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
