package com.ixdelin.mobile.module.business.fragments;

import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapter.CartAdapter;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The mall cart page; CartManager hands it the re-priced lines and their shops' ids, shown by shop
 * through CartAdapter. A long press offers to delete a line.
 */
public class MallCartFragment extends CartPageFragment {

    private ArrayList<ProductData> items = new ArrayList<>();
    private HashSet<String> mallIds = new HashSet<>();
    private CartAdapter adapter;

    public void setItems(ArrayList<ProductData> items, HashSet<String> mallIds) {
        this.items = items;
        this.mallIds = mallIds;
        showItems();
    }

    public CartAdapter getAdapter() {
        return adapter;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        adapter = new CartAdapter(getContext(), items, null);
        adapter.setLongClickListener(new CartAdapter.ProductLongClickListener() {
            @Override
            public void onProductLongClick(ProductData data) {
                CartFragment.confirmDelete(MallCartFragment.this, data);
            }
        });
        adapter.setArea(area);
        return adapter;
    }
}
