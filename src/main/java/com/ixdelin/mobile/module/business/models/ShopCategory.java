package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.ProductType;

/**
 * One of a shop's top product categories, shown in the shop's category grid: a ProductType, so a
 * tap opens it as ShopCategoryAdapter does.
 */
public class ShopCategory extends ProductType {

    public String getName() {
        return getTitle();
    }
}
