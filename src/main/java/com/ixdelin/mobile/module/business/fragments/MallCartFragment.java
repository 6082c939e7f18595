package com.ixdelin.mobile.module.business.fragments;

import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The mall cart page; CartManager hands it the re-priced lines and their shops' ids.
 */
public class MallCartFragment extends Fragment {

    private ArrayList<ProductData> items = new ArrayList<>();
    private HashSet<String> mallIds = new HashSet<>();

    public void setItems(ArrayList<ProductData> items, HashSet<String> mallIds) {
        this.items = items;
        this.mallIds = mallIds;
    }
}
