package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A banner: type 1 category, 2 product, 3 custom URL, 4 shop.
 */
public class NewBanner implements Serializable {

    private int bannerTypes;
    private String bannerName;
    private String bannerImageUrl;
    private Ref category;
    private Ref product;
    private Custom custom;
    private Ref shop;

    public int getBannerTypes() {
        return bannerTypes;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public Ref getCategory() {
        return category;
    }

    public Ref getProduct() {
        return product;
    }

    public Custom getCustom() {
        return custom;
    }

    public Ref getShop() {
        return shop;
    }

    /** What a banner or quick entry points at: a category (jump 1 opens it in the app), a product or a shop. */
    public static class Ref implements Serializable {
        private String id;
        private int jump;

        public String getId() {
            return id;
        }

        public int getJump() {
            return jump;
        }
    }

    /** A custom link. */
    public static class Custom implements Serializable {
        private String urlStr;

        public String getUrlStr() {
            return urlStr;
        }
    }
}
