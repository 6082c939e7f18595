package com.ixdelin.mobile.module.reverse.model;

/**
 * A reservation category; flag 0 is a leaf (its items are listed), any other flag has child
 * categories.
 */
public class ReserveCategory {

    private String id;
    private String name;
    private String icon;
    private int flag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getFlag() {
        return flag;
    }
}
