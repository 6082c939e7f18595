package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

import com.ixdelin.mobile.module.common.models.Item;

public class Order implements Serializable {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
