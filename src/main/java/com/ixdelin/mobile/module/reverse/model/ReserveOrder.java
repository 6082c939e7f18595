/*
 * Carries a reservation in both directions. The booking screen fills the order through its
 * setters, and ReserveApi.createOrder sends it as JSON through Gson. The reply is decoded into the
 * same class and adds the server's fields, which have getters only. The class is Serializable and
 * so are its custom attributes, so a whole order can be passed in an Intent or Bundle.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reservation of an item for a time slot of a day. The server fills id, billNum (null when it
 * refuses the reservation), status and createdAt; payMoney is in cents (0 = free). customAttrs are
 * the booking form's fields with their values; voucherId a member voucher taken off the deposit.
 */
public class ReserveOrder implements Serializable {

    private String id;
    private String billNum;
    private String itemId;
    private String itemName;
    private String mallId;
    /** 1: the reservation is served at the customer's address. */
    private int reserveType;
    /**
     * In cents: 1500 means 15.00.
     */
    private long payMoney;
    /** The day, "yyyy-MM-dd", and the slot in seconds from its start. */
    private String reserveDate;
    /**
     * Seconds after midnight of reserveDate. For example, 36000 to 39600 is 10:00 to 11:00, and an
     * end of 90000 runs to 01:00 of the next day.
     */
    private long startOffset;
    private long endOffset;
    /**
     * Defaults to 1 and has no setter, so an order built by the app goes out for 1 person.
     */
    private int personCount = 1;
    private String contactName;
    private String phone;
    private String remark;
    private String remarkSub;
    private ArrayList<ReserveCustomAttr> customAttrs;
    /**
     * Write-only here: it is set before createOrder to name the member voucher, and there is no
     * getter to read it back.
     */
    private String voucherId;
    /**
     * status, cancelAble, changeTimesLimit and createdAt come only from the server's reply, and
     * the app has no setters for them.
     */
    private int status;
    private int cancelAble;
    private long changeTimesLimit;
    private long createdAt;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public int getReserveType() {
        return reserveType;
    }

    public void setReserveType(int reserveType) {
        this.reserveType = reserveType;
    }

    public long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public void setReserveDate(String reserveDate) {
        this.reserveDate = reserveDate;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public int getPersonCount() {
        return personCount;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarkSub() {
        return remarkSub;
    }

    public void setRemarkSub(String remarkSub) {
        this.remarkSub = remarkSub;
    }

    public ArrayList<ReserveCustomAttr> getCustomAttrs() {
        return customAttrs;
    }

    public void setCustomAttrs(ArrayList<ReserveCustomAttr> customAttrs) {
        this.customAttrs = customAttrs;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public int getStatus() {
        return status;
    }

    public int getCancelAble() {
        return cancelAble;
    }

    public long getChangeTimesLimit() {
        return changeTimesLimit;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // Summarizes the order's identity, date, start offset and contact. payMoney, status and
        // the custom attributes are left out.
        return "ReserveOrder{id=" + id + ", billNum=" + billNum + ", itemId=" + itemId + ", date=" + reserveDate
                + ", start=" + startOffset + ", contact=" + contactName + ", phone=" + phone + "}";
    }
}
