package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A shop (mall). Money in cents; distance is the text the server works out from the user's place; openUp 1 is closed.
 */
public class BusinessShop implements Serializable {

    private String objectId;
    private String name;
    private String logo;
    private String background;
    private float score;
    private boolean enableDist;
    private int beginMoney;
    private int distMoney;
    private String address;
    private String distance;
    private int openUp;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public float getScore() {
        return score;
    }

    public boolean isEnableDist() {
        return enableDist;
    }

    public int getBeginMoney() {
        return beginMoney;
    }

    public int getDistMoney() {
        return distMoney;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public int getOpenUp() {
        return openUp;
    }
}
