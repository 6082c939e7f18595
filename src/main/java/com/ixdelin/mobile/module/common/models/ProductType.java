package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A product type (category) with its title and icon.
 */
public class ProductType implements Serializable {

    private String title;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
