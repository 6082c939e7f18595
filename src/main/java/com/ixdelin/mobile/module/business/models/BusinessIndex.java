/*
 * Holds four lists for the index page: head banners, middle banners, quick entries and products.
 * Each getter returns the stored list itself, not a copy, so a change a caller makes shows up in
 * this object.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.ArrayList;

import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;

/**
 * What the index page shows above and instead of the shops.
 */
public class BusinessIndex {

    private ArrayList<NewBanner> headBanners;
    private ArrayList<NewBanner> middleBanners;
    private ArrayList<Quick> quicks;
    private ArrayList<Product> products;

    public ArrayList<NewBanner> getHeadBanners() {
        return headBanners;
    }

    public ArrayList<NewBanner> getMiddleBanners() {
        return middleBanners;
    }

    public ArrayList<Quick> getQuicks() {
        return quicks;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
