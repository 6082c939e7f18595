package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

import com.ixdelin.mobile.module.common.models.Item;

/**
 * An order of one shop. Status: 1 to pay, 2 paid (to ship), 3 shipped, 4 received (to review),
 * 5 reviewed, 6/7 cancelled group, 8 waiting for the group, 9 cancelled, 10 to 12 local delivery
 * (shipper on the way, delivering, delivered). Money in cents; createdAt in ms.
 */
public class Order implements Serializable {

    private String id;
    private String mallId;
    private String mallTitle;
    private String buyerRemarks;
    private int orderStatus;
    private int express;
    private String expressCompanyCode;
    private String expressNum;
    private long total;
    private long realPrice;
    private int payMethod;
    private long freightFee;
    private long createdAt;
    private DistInfo distInfo;
    private List<Item> items;

    public String getId() {
        return id;
    }

    public String getMallId() {
        return mallId;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public String getBuyerRemarks() {
        return buyerRemarks;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getExpress() {
        return express;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public long getTotal() {
        return total;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public long getFreightFee() {
        return freightFee;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public DistInfo getDistInfo() {
        return distInfo;
    }

    public List<Item> getItems() {
        return items;
    }

    /** Who delivers a local order, and the shop's phone. */
    public static class DistInfo implements Serializable {
        private String shipperPhone;
        private String mallPhone;

        public String getShipperPhone() {
            return shipperPhone;
        }

        public String getMallPhone() {
            return mallPhone;
        }
    }
}
