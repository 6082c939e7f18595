package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the cart: a list whose adapter is made anew each time CartManager hands over lines.
 */
abstract class CartPageFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        showItems();
        return recyclerView;
    }

    /** Shows the current lines, once the page has its view. */
    void showItems() {
        if (recyclerView != null && getContext() != null) {
            recyclerView.setAdapter(createAdapter());
        }
    }

    abstract RecyclerView.Adapter createAdapter();
}
