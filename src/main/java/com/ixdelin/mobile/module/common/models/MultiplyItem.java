package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the category page's mixed list; itemType says which of its parts it shows: 0 banners,
 * 1 sub-category grid, 2 a product, 3 a header, 4 a header with "more", 5 and 6 footers, 7 a gap.
 */
public class MultiplyItem implements Serializable {

    private int itemType;
    private List<SecondCategory> children;
    private List<NewBanner> bannerList;
    private Product product;
    private SecondCategory secondCategory;

    public int getItemType() {
        return itemType;
    }

    public List<SecondCategory> getChildren() {
        return children;
    }

    public List<NewBanner> getBannerList() {
        return bannerList;
    }

    public Product getProduct() {
        return product;
    }

    public SecondCategory getSecondCategory() {
        return secondCategory;
    }
}
