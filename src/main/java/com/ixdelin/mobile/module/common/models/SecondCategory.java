package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/** A second-level category: its name, icon and how many products it holds. */
public class SecondCategory implements Serializable {

    private int id;
    private String name;
    private String icon;
    private int prodCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getProdCount() {
        return prodCount;
    }
}
