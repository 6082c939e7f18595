package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A product category of a delivery (waimai) shop's menu.
 */
public class WaimaiProductCategory implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
