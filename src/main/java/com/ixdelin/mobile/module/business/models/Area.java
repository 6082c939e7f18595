package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A recommend area: where it shows (recommendArea, e.g. home_area_01 or shop_cart), how (showType
 * 1 list, 2 grid or horizontal, 3 big list), its alias title and its products.
 */
public class Area implements Serializable {

    private int showType;
    private String recommendArea;
    private String alias;
    private List<Product> products;

    public int getShowType() {
        return showType;
    }

    public String getRecommendArea() {
        return recommendArea;
    }

    public String getAlias() {
        return alias;
    }

    public List<Product> getProducts() {
        return products;
    }
}
