/*
 * Holds a user's delivery address read from JSON by ApiClient's Gson, which sets the private
 * fields directly since there are no setters.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class Address implements Serializable {

    private String id;
    private String name;
    private String tel;
    private String building;
    private String street;
    /**
     * An int, while Freight.getModeList matches zone codes as strings.
     */
    private int zoneCode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getBuilding() {
        return building;
    }

    public String getStreet() {
        return street;
    }

    public int getZoneCode() {
        return zoneCode;
    }
}
