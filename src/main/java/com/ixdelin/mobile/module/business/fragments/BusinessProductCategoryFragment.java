package com.ixdelin.mobile.module.business.fragments;

import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.activities.CartCountActivity;

/**
 * The product category page (tag module_bcategory_name).
 */
public class BusinessProductCategoryFragment extends Fragment {

    /** The cart changed: the host's cart count is redrawn. */
    public void refreshCartCount() {
        if (getActivity() instanceof CartCountActivity) {
            ((CartCountActivity) getActivity()).refreshCartCount();
        }
    }
}
