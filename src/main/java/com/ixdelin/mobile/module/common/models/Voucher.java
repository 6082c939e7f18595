/*
 * Holds a voucher for reading. get is the only field with a setter, so marking a voucher as
 * fetched is the one change made to it after it is filled.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A voucher a user can fetch. Amounts are in cents, times in epoch milliseconds.
 */
public class Voucher implements Serializable {

    private String objectId;
    private String name;
    /** 0 an amount off, otherwise a discount (discountStr). */
    private int voucherType;
    private String discountStr;
    /**
     * In cents, like manJianMoney, so a faceValue of 500 stands for 5.00.
     */
    private long faceValue;
    private boolean manJian;
    /**
     * Read together with the manJian flag; this class keeps the two independent, so a value may be
     * present even when the flag is false.
     */
    private long manJianMoney;
    private boolean get;
    /** 1 for all goods. */
    private int useType;
    private String mallId;
    /** 2 given by the platform. */
    private int giveSource;
    /** 1 for all stores. */
    private int mallType;
    /**
     * Each entry is a begin/end pair in epoch ms; the list may hold several windows, and it is
     * null if never filled.
     */
    private List<EffectiveTime> effectiveTimes;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public String getDiscountStr() {
        return discountStr;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public boolean isManJian() {
        return manJian;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }

    public boolean isGet() {
        return get;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

    public int getUseType() {
        return useType;
    }

    public String getMallId() {
        return mallId;
    }

    public int getGiveSource() {
        return giveSource;
    }

    public int getMallType() {
        return mallType;
    }

    public List<EffectiveTime> getEffectiveTimes() {
        return effectiveTimes;
    }

    /**
     * One time window, read-only, with both ends in epoch ms.
     */
    public static class EffectiveTime implements Serializable {
        private long begin;
        private long end;

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }
    }
}
