package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/** A district (city area) by name. */
public class GeoArea implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
