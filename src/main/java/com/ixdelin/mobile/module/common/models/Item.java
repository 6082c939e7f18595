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
}
