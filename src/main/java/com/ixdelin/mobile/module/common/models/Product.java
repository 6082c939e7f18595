/*
 * Holds a product as received and is read through getters; only panicType, panicStatus,
 * panicSignUpBegin and groupBegin have setters, so every other field keeps the value it was filled
 * with. Besides plain values it bundles the variants (customAttrs of ProductAttrs), categories,
 * the shop, group members, member levels and terms. The three methods that follow the getters all
 * read levels: hasLevels says whether a limit exists, contain tests one level against it, and
 * getLevelsText joins the level names for display. It is Serializable, and so are Category and
 * GroupMember.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.TermsInfo;

/**
 * A product as the server sends it; prices are in cents, times in epoch milliseconds.
 */
public class Product implements Serializable {

    private String id;
    private String title;
    private String coverIcon;
    private List<String> icons;
    private String widePic;
    private String unit;
    private int subscript;
    /**
     * Like originalPrice, panicPrice and groupPrice, this is in cents, so 1999 stands for 19.99.
     */
    private long price;
    private long originalPrice;
    /**
     * The getter hands out this same map, so changes made through it change the product.
     */
    private Map<String, Long> memberPriceMap;
    private int stock;
    private int stockControl;
    private boolean valid;
    private boolean expire;
    private boolean needPost;
    private boolean hideBalancePay;
    /**
     * Distinct from customAttr below: this list holds ProductAttrs variants and that one holds
     * CustomAttr entries, though the names differ by one letter.
     */
    private ArrayList<ProductAttrs> customAttrs;
    private List<CustomAttr> customAttr;
    private List<Category> categories;
    private String freightId;
    private int postType;
    private BusinessShop mall;
    private String serialNumber;
    private long additionalFee;
    private boolean integralExchangePermit;
    private int integralExchangeScale;
    private boolean limitBuy;
    private int limitBuyNumber;
    private int minBuyNumber;
    private int addNumber;
    /**
     * limitBuy, limitBuyNumber, minBuyNumber, addNumber and singleUserLimitCount are stored as
     * separate values, and nothing here checks that they agree.
     */
    private int singleUserLimitCount;
    private boolean panicSwitch;
    private int panicType;
    private int panicStatus;
    /**
     * panicBegin and panicEnd, like panicSignUpBegin/End and groupBegin/End, are epoch
     * milliseconds; nothing in this class compares them with each other or with serverTime.
     */
    private long panicBegin;
    private long panicEnd;
    private long panicPrice;
    private int panicCount;
    private long panicSignUpBegin;
    private long panicSignUpEnd;
    private int panicSignUpNumber;
    private int panicSignUpMinimum;
    private int promotionType;
    private long serverTime;
    private long groupBegin;
    private long groupEnd;
    private long groupPrice;
    /**
     * The getters return lists as stored, null included.
     */
    private List<GroupMember> groupMems;
    private String mallTags;
    private List<String> tag;
    private int baseSaleCount;
    private int saleCount;
    private double goodScale;
    private int commentNum;
    private int headIndex;
    private boolean levelSwitch;
    /**
     * hasLevels treats null and empty alike as no limit; contain and getLevelsText guard against
     * null.
     */
    private List<Level> levels;
    /** The service terms the detail's terms sheet lists. */
    private List<TermsInfo> terms;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public List<String> getIcons() {
        return icons;
    }

    public String getWidePic() {
        return widePic;
    }

    public String getUnit() {
        return unit;
    }

    public int getSubscript() {
        return subscript;
    }

    public long getPrice() {
        return price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public Map<String, Long> getMemberPriceMap() {
        return memberPriceMap;
    }

    public int getStock() {
        return stock;
    }

    public int getStockControl() {
        return stockControl;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isExpire() {
        return expire;
    }

    public boolean isNeedPost() {
        return needPost;
    }

    public boolean isHideBalancePay() {
        return hideBalancePay;
    }

    public ArrayList<ProductAttrs> getCustomAttrs() {
        return customAttrs;
    }

    public List<CustomAttr> getCustomAttr() {
        return customAttr;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getFreightId() {
        return freightId;
    }

    public int getPostType() {
        return postType;
    }

    public BusinessShop getMall() {
        return mall;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public boolean isIntegralExchangePermit() {
        return integralExchangePermit;
    }

    public int getIntegralExchangeScale() {
        return integralExchangeScale;
    }

    public boolean isLimitBuy() {
        return limitBuy;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public int getSingleUserLimitCount() {
        return singleUserLimitCount;
    }

    public boolean isPanicSwitch() {
        return panicSwitch;
    }

    public int getPanicType() {
        return panicType;
    }

    public void setPanicType(int panicType) {
        this.panicType = panicType;
    }

    public int getPanicStatus() {
        return panicStatus;
    }

    public void setPanicStatus(int panicStatus) {
        this.panicStatus = panicStatus;
    }

    public long getPanicBegin() {
        return panicBegin;
    }

    public long getPanicEnd() {
        return panicEnd;
    }

    public long getPanicPrice() {
        return panicPrice;
    }

    public int getPanicCount() {
        return panicCount;
    }

    public long getPanicSignUpBegin() {
        return panicSignUpBegin;
    }

    public void setPanicSignUpBegin(long panicSignUpBegin) {
        this.panicSignUpBegin = panicSignUpBegin;
    }

    public long getPanicSignUpEnd() {
        return panicSignUpEnd;
    }

    public int getPanicSignUpNumber() {
        return panicSignUpNumber;
    }

    public int getPanicSignUpMinimum() {
        return panicSignUpMinimum;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getGroupBegin() {
        return groupBegin;
    }

    public void setGroupBegin(long groupBegin) {
        this.groupBegin = groupBegin;
    }

    public long getGroupEnd() {
        return groupEnd;
    }

    public long getGroupPrice() {
        return groupPrice;
    }

    public List<GroupMember> getGroupMems() {
        return groupMems;
    }

    public String getMallTags() {
        return mallTags;
    }

    public List<String> getTag() {
        return tag;
    }

    public int getBaseSaleCount() {
        return baseSaleCount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public double getGoodScale() {
        return goodScale;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public boolean isLevelSwitch() {
        return levelSwitch;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public List<TermsInfo> getTerms() {
        return terms;
    }

    /** True when only some member levels may buy the product. */
    public boolean hasLevels() {
        // Returns false for a null list and for an empty one.
        return levels != null && !levels.isEmpty();
    }

    /** True when the given member level may buy the product. */
    public boolean contain(Level level) {
        // Matches through List.contains, so the result depends on Level.equals. With a null or
        // empty list it returns false for every level, so check hasLevels first: false here does
        // not alone mean the level is barred.
        return levels != null && levels.contains(level);
    }

    /** The names of the levels that may buy, for the level-limit dialog. */
    public String getLevelsText() {
        // Joins names with "、" placed only between them: levels A, B and C give "A、B、C", a single
        // level gives just its name, and a null or empty list gives an empty string.
        StringBuilder text = new StringBuilder();
        if (levels != null) {
            for (Level level : levels) {
                // The separator goes in only once text is non-empty, so none leads the string.
                if (text.length() > 0) {
                    text.append("、");
                }
                text.append(level.getName());
            }
        }
        return text.toString();
    }

    /**
     * A category the product belongs to, held as an id and name pair with getters only.
     */
    public static class Category implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A member of the product's group, held as an icon and a name with getters only.
     */
    public static class GroupMember implements Serializable {
        private String icon;
        private String name;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
