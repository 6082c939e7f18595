/*
 * Holds one cart line as a mutable bean with a getter and setter for each field, covering the
 * product, its shop, price and stock limits, the chosen variant and the line's checked state.
 * Identity in collections comes only from id and customAttrKey, through equals, same and hashCode.
 * Two lines with the same product and variant therefore match even when their count, price or
 * checked state differ.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * A cart line, stored as JSON by CartStorage. Money in cents.
 */
public class ProductData implements Serializable {

    /**
     * Together with customAttrKey, id forms the line's identity, and the remaining fields take no
     * part in equals or hashCode.
     */
    private String id;
    private int count;
    private String imageUrl;
    private long price;
    private String title;
    private long originalPrice;
    private boolean valid;
    private int stock;
    private int stockControl;
    private String customAttrKey;
    private boolean integralExchangePermit;
    private int integralExchangeScale;
    private String attrContent;
    private String label;
    /**
     * A plain per-line flag; since equals ignores it, toggling checked never changes how the line
     * is found in a list or set.
     */
    private boolean checked;
    private String freightId;
    private boolean needPost;
    private List<String> type;
    private boolean panic;
    private boolean hideBalancePay;
    private String mallId;
    private String mallTitle;
    private int postType;
    private BusinessShop mallScope;
    private boolean limitBuy;
    private int limitBuyNumber;
    private String serialNumber;
    private int minBuyNumber;
    private int addNumber;
    private long additionalFee;
    private String unit;
    private String attrText;
    private int groupId;

    public String getId() {
        return id;
    }

    /**
     * Changing id changes hashCode, so a line already held in a HashSet or used as a HashMap key
     * must be removed before the change and added again after it, or lookups will miss it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    /**
     * The count is stored as given, and equals ignores it, so contains or indexOf on a list finds
     * this line for any other object with the same id and key, whatever its count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStockControl() {
        return stockControl;
    }

    public void setStockControl(int stockControl) {
        this.stockControl = stockControl;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    /**
     * This changes equality but not hashCode; after the change, the line matches only objects that
     * carry the new key.
     */
    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public boolean isIntegralExchangePermit() {
        return integralExchangePermit;
    }

    public void setIntegralExchangePermit(boolean integralExchangePermit) {
        this.integralExchangePermit = integralExchangePermit;
    }

    public int getIntegralExchangeScale() {
        return integralExchangeScale;
    }

    public void setIntegralExchangeScale(int integralExchangeScale) {
        this.integralExchangeScale = integralExchangeScale;
    }

    public String getAttrContent() {
        return attrContent;
    }

    public void setAttrContent(String attrContent) {
        this.attrContent = attrContent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public boolean isNeedPost() {
        return needPost;
    }

    public void setNeedPost(boolean needPost) {
        this.needPost = needPost;
    }

    public List<String> getType() {
        return type;
    }

    /**
     * getType hands back this same list rather than a copy, so a caller that changes it alters
     * this line.
     */
    public void setType(List<String> type) {
        this.type = type;
    }

    public boolean isPanic() {
        return panic;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    public boolean isHideBalancePay() {
        return hideBalancePay;
    }

    public void setHideBalancePay(boolean hideBalancePay) {
        this.hideBalancePay = hideBalancePay;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public void setMallTitle(String mallTitle) {
        this.mallTitle = mallTitle;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public BusinessShop getMallScope() {
        return mallScope;
    }

    public void setMallScope(BusinessShop mallScope) {
        this.mallScope = mallScope;
    }

    public boolean isLimitBuy() {
        return limitBuy;
    }

    public void setLimitBuy(boolean limitBuy) {
        this.limitBuy = limitBuy;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public void setLimitBuyNumber(int limitBuyNumber) {
        this.limitBuyNumber = limitBuyNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public void setMinBuyNumber(int minBuyNumber) {
        this.minBuyNumber = minBuyNumber;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** One cart line per product and variant. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check,
        // and subclass instances are compared by the same two fields.
        if (!(o instanceof ProductData)) {
            return false;
        }
        ProductData other = (ProductData) o;
        // For example, lines with id "p1" and keys null and "red" are different lines, while two
        // lines with id "p1" and both keys null are equal.
        return same(id, other.id) && same(customAttrKey, other.customAttrKey);
    }

    private static boolean same(String a, String b) {
        // A null-safe comparison in which two nulls count as the same and a null never matches a
        // non-null value.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes id alone, which stays consistent with equals because equal lines always share an
        // id. Variants of one product land in the same bucket and are told apart by equals, and a
        // null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
