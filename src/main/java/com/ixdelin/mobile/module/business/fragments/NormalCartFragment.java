package com.ixdelin.mobile.module.business.fragments;

import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapter.NormalCartAdapter;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;

/**
 * The delivery cart page; CartManager hands it the re-priced lines, shown by shop and freight
 * through NormalCartAdapter (each group with its own pay button). A long press offers to delete a line.
 */
public class NormalCartFragment extends CartPageFragment {

    private ArrayList<ProductData> items = new ArrayList<>();
    private NormalCartAdapter adapter;

    public void setItems(ArrayList<ProductData> items) {
        this.items = items;
        showItems();
    }

    public NormalCartAdapter getAdapter() {
        return adapter;
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        adapter = new NormalCartAdapter(getContext(), items, null);
        adapter.setLongClickListener(new NormalCartAdapter.ProductLongClickListener() {
            @Override
            public void onProductLongClick(ProductData data) {
                CartFragment.confirmDelete(NormalCartFragment.this, data);
            }
        });
        adapter.setHotArea(area);
        return adapter;
    }
}
