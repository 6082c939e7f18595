package com.ixdelin.mobile.module.business.fragments;

import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.activities.CartCountActivity;

/**
 * A product list page inside another screen (tag "childFragment").
 */
public class ChildProductListFragment extends Fragment {

    /** The cart changed: the host's cart count is redrawn. */
    public void refreshCart() {
        if (getActivity() instanceof CartCountActivity) {
            ((CartCountActivity) getActivity()).refreshCartCount();
        }
    }
}
