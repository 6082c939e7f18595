package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A recommendation area: a titled group of products shown in a place of the app (recommendArea,
 * e.g. "search_result"); showType 1 small one-column, 2 two-column, 3 big one-column cards.
 */
public class Area implements Serializable {

    private String recommendArea;
    private String alias;
    private int showType;
    private List<Product> products;

    public String getRecommendArea() {
        return recommendArea;
    }

    public String getAlias() {
        return alias;
    }

    public int getShowType() {
        return showType;
    }

    public List<Product> getProducts() {
        return products;
    }
}
