package com.ixdelin.mobile.module.business.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One group's fee request (also the order it becomes): its lines, the delivery mode (express
 * code), address zone, self-fetch point, voucher, point and balance switches and delivery window.
 */
public class ReqOrderFee implements Cloneable {

    private boolean balanceSwitch;
    private boolean integralSwitch;
    private String voucherId;
    private String deliveryPointName;
    private String deliveryPointId;
    private int zoneCode;
    private String addressId;
    private int express;
    private ArrayList<Item> items;
    private long deliveryStartTime;
    private long deliveryEndTime;

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public boolean isIntegralSwitch() {
        return integralSwitch;
    }

    public void setIntegralSwitch(boolean integralSwitch) {
        this.integralSwitch = integralSwitch;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getDeliveryPointName() {
        return deliveryPointName;
    }

    public void setDeliveryPointName(String deliveryPointName) {
        this.deliveryPointName = deliveryPointName;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    @Override
    public ReqOrderFee clone() {
        try {
            return (ReqOrderFee) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** One product line of the request. */
    public static class Item implements Parcelable {
        private int count;
        private String customAttrKey;
        private int productId;
        private boolean panic;
        private int groupId;

        public Item() {
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCustomAttrKey(String customAttrKey) {
            this.customAttrKey = customAttrKey;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setPanic(boolean panic) {
            this.panic = panic;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        protected Item(Parcel in) {
            count = in.readInt();
            customAttrKey = in.readString();
            productId = in.readInt();
            panic = in.readByte() != 0;
            groupId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeString(customAttrKey);
            dest.writeInt(productId);
            dest.writeByte((byte) (panic ? 1 : 0));
            dest.writeInt(groupId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
