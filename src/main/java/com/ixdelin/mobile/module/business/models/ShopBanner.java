package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A shop page banner: bannerTypes 1 opens a category of the shop, 2 the shop.
 */
public class ShopBanner implements Serializable {

    private String bannerImageUrl;
    private int bannerTypes;
    private String bannerName;
    private Category category;
    private Mall mall;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public int getBannerTypes() {
        return bannerTypes;
    }

    public String getBannerName() {
        return bannerName;
    }

    public Category getCategory() {
        return category;
    }

    public Mall getMall() {
        return mall;
    }

    public static class Category implements Serializable {
        private String objectId;

        public String getObjectId() {
            return objectId;
        }
    }

    public static class Mall implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
