package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A product category of a delivery (waimai) shop's menu, with its products.
 */
public class WaimaiProductCategory implements Serializable {

    private String name;
    private List<Product> products;

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }
}
