/*
 * Holds one reservable item as received from ReserveApi's getItem, getItems and search. The class
 * has no setters, so screens read an item but never change it.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A reservable item. deposit is in cents; openUp 1 means the shop is closed; reserveType 1 means
 * the service comes to the customer's address. customAttrs is the booking form's fields.
 */
public class ReserveItem {

    private String id;
    private String mallId;
    private String categoryId;
    private String name;
    private String subTitle;
    private String pic;
    private String rectanglePic;
    /**
     * In cents, so a deposit of 2000 is 20.00.
     */
    private long deposit;
    private int totalReserveNum;
    private int openUp;
    private int reserveType;
    private boolean existsUsableVoucher;
    private ArrayList<String> tags;
    /**
     * Each attribute carries its options and, once filled in, its chosen value. ReserveOrder
     * carries the same type in its own customAttrs.
     */
    private ArrayList<ReserveCustomAttr> customAttrs;

    public String getId() {
        return id;
    }

    public String getMallId() {
        return mallId;
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPic() {
        return pic;
    }

    public String getRectanglePic() {
        return rectanglePic;
    }

    public long getDeposit() {
        return deposit;
    }

    public int getTotalReserveNum() {
        return totalReserveNum;
    }

    public int getOpenUp() {
        return openUp;
    }

    public int getReserveType() {
        return reserveType;
    }

    public boolean isExistsUsableVoucher() {
        return existsUsableVoucher;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<ReserveCustomAttr> getCustomAttrs() {
        return customAttrs;
    }
}
