/*
 * Holds a shop's data, read only through its getters; there are no setters. Because it is
 * Serializable it can be put into an Intent or a Bundle. List getters return the stored lists
 * themselves, not copies, and any of them can be null if it was never filled. Money fields are
 * cents, as the class comment states.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Voucher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop (mall). Money in cents; distance is the text the server works out from the user's place; openUp 1 is closed.
 */
public class BusinessShop implements Serializable {

    private String objectId;
    private String name;
    private String logo;
    private String background;
    private float score;
    /**
     * Whether the shop delivers; it goes with beginMoney and distMoney.
     */
    private boolean enableDist;
    /**
     * In cents, like distMoney: 2000 reads as 20.00.
     */
    private int beginMoney;
    private int distMoney;
    private String address;
    private String distance;
    private int openUp;
    private List<String> tags;
    private List<Voucher> voucher;
    /**
     * A second voucher list kept apart from voucher; both are returned exactly as stored.
     */
    private List<Voucher> jianVoucher;
    private int monthSalesVolume;
    /**
     * Declared as an ArrayList, not as a List like the other collections, so callers get the
     * concrete type.
     */
    private ArrayList<ShopCategory> categories;
    private List<ShopBanner> banners;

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

    public List<String> getTags() {
        return tags;
    }

    public List<Voucher> getVoucher() {
        return voucher;
    }

    public List<Voucher> getJianVoucher() {
        return jianVoucher;
    }

    public int getMonthSalesVolume() {
        return monthSalesVolume;
    }

    public ArrayList<ShopCategory> getCategories() {
        return categories;
    }

    public List<ShopBanner> getBanners() {
        return banners;
    }
}
