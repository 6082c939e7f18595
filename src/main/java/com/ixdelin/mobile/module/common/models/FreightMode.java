package com.ixdelin.mobile.module.common.models;

/**
 * A delivery mode of a freight template: its express code (-10 free, -2 no post, -1 not
 * supported, 0 express, 1 EMS, 2 surface mail, 3 unified delivery, 4 home delivery, 5 self-fetch)
 * and name.
 */
public class FreightMode {

    private int express;
    private String alias;

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
