package com.ixdelin.mobile.module.business.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapter.ProductGridAdapter;

/** The same products as ChildProductListFragment, two a row with the quick-buy button. */
public class ChildProductGridFragment extends ChildProductListFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ProductGridAdapter(products, false);
    }
}
