package com.ixdelin.mobile.module.business.fragments;

import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;

/**
 * The delivery cart page; CartManager hands it the re-priced lines.
 */
public class NormalCartFragment extends Fragment {

    private ArrayList<ProductData> items = new ArrayList<>();

    public void setItems(ArrayList<ProductData> items) {
        this.items = items;
    }
}
