/*
 * Holds a voucher as read from the server, plus a checked flag for selection on screen; the coded
 * fields carry the meanings noted beside them.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A voucher the user holds. Amounts are in cents, times in epoch milliseconds.
 */
public class MemberVoucher implements Serializable {

    private String objectId;
    private String voucherName;
    /** 0 an amount off, otherwise a discount (discountStr). */
    private int voucherType;
    private String discountStr;
    /**
     * The amount off when voucherType is 0: 500 cents is 5.00 off.
     */
    private long voucherFaceValue;
    /** 1 used, 2 usable, 3 expired, 4 used. */
    private int status;
    private boolean manJian;
    private long manJianMoney;
    /** 1 for all goods. */
    private int voucherUseType;
    /** 2 given by the platform. */
    private int giveSource;
    /** 1 for all stores. */
    private int mallType;
    /**
     * Several windows may be listed, each its own begin and end pair.
     */
    private List<VoucherEffectiveTime> voucherEffectiveTimes;
    /**
     * Transient, so Java serialization skips it and a deserialized copy, as from Intent extras,
     * starts unchecked.
     */
    private transient boolean checked;

    public String getObjectId() {
        return objectId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public String getDiscountStr() {
        return discountStr;
    }

    public long getVoucherFaceValue() {
        return voucherFaceValue;
    }

    public int getStatus() {
        return status;
    }

    public boolean isManJian() {
        return manJian;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }

    public int getVoucherUseType() {
        return voucherUseType;
    }

    public int getGiveSource() {
        return giveSource;
    }

    public int getMallType() {
        return mallType;
    }

    public List<VoucherEffectiveTime> getVoucherEffectiveTimes() {
        return voucherEffectiveTimes;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only the in-memory selection changes; nothing here sends it to the server.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * One validity window, Serializable like its owner so the list travels with the voucher.
     */
    public static class VoucherEffectiveTime implements Serializable {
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
