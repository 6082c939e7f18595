/*
 * Holds where a store is, as a Serializable value that can be passed in an Intent.
 * ReserveStoresFragment builds one from a ReserveStore to open StoreMapActivity.
 */
package com.ixdelin.mobile.module.store.models;

import java.io.Serializable;
import java.util.List;

/**
 * A store: where it is (name, address, coordinates) and the store categories it belongs to.
 */
public class Store implements Serializable {

    private String name;
    private String address;
    /**
     * Copied unchanged from ReserveStore's latitude, as longitude is from its longitude.
     */
    private double latitude;
    private double longitude;
    /**
     * Ids of StoreCategory entries; left null when the Store is built from a reservation store.
     */
    private List<String> categoryIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<String> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(List<String> categoryIds) {
        this.categoryIds = categoryIds;
    }
}
