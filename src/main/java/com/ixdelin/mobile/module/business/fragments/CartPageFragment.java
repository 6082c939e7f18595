package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.models.Area;

/**
 * One page of the cart: a list whose adapter is made anew each time CartManager hands over lines,
 * or the cart screen hands over its recommend area.
 */
abstract class CartPageFragment extends Fragment {

    private RecyclerView recyclerView;
    Area area;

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

    /** The cart's recommend area, shown under the lines with the empty-cart note. */
    void setArea(Area area) {
        this.area = area;
        showItems();
    }

    abstract RecyclerView.Adapter createAdapter();
}
