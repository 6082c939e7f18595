package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A product category as the server sends it: a first-level category of the platform or a shop's
 * own category; secondCount is the number of sub-categories under it.
 */
public class ProductType implements Serializable {

    private int id;
    private String title;
    private String icon;
    private int secondCount;
    private String mallObjectId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public String getMallObjectId() {
        return mallObjectId;
    }
}
