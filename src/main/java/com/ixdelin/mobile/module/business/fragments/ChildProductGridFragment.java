package com.ixdelin.mobile.module.business.fragments;

import android.support.v4.app.Fragment;

import com.ixdelin.mobile.module.business.activities.CartCountActivity;

/**
 * A product grid page inside another screen (tag "childFragment").
 */
public class ChildProductGridFragment extends Fragment {

    /** The cart changed: the host's cart count is redrawn. */
    public void refreshCart() {
        if (getActivity() instanceof CartCountActivity) {
            ((CartCountActivity) getActivity()).refreshCartCount();
        }
    }
}
