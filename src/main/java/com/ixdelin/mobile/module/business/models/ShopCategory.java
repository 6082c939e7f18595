package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One of a shop's product categories, shown in the shop's category grid.
 */
public class ShopCategory implements Serializable {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
