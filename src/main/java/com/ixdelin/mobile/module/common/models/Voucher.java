package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/** A shop voucher: its face value and, for a "spend X save Y" voucher, the threshold X (cents). */
public class Voucher implements Serializable {

    private String objectId;
    private long faceValue;
    private long manJianMoney;

    public String getObjectId() {
        return objectId;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }
}
