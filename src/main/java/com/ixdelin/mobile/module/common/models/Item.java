package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class Item implements Serializable {

    private int productId;
    private String coverIcon;
    private String title;
    private int count;
    private long price;
    private String customAttrInfo;
    private int groupId;
    private String remark;
    private String categories;
    private float floatingCount;
    private String customAttrKey;
    private long additionalFee;
    private int maxConsumeNum;
    private int consumeNum;
    private String consumeName;

    public int getProductId() {
        return productId;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }

    public String getCustomAttrInfo() {
        return customAttrInfo;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Category names, joined with commas. */
    public String getCategories() {
        return categories;
    }

    /** A count sold by weight (e.g. 1.5); 0 when the line is counted in whole pieces. */
    public float getFloatingCount() {
        return floatingCount;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    /** The additional fee of the whole line (cents). */
    public long getAdditionalFee() {
        return additionalFee;
    }

    /** How many times the line can be checked in (consumed) at the shop; 0 for none. */
    public int getMaxConsumeNum() {
        return maxConsumeNum;
    }

    public int getConsumeNum() {
        return consumeNum;
    }

    public String getConsumeName() {
        return consumeName;
    }
}
