/*
 * Sets up the cart screen and keeps the shared CartManager pointed at it. onCreateView inflates
 * the layout and keeps the count label. onViewCreated puts the two page fragments in place and
 * asks for the "shop_cart" area, which may arrive at any later time. Each onResume registers both
 * pages and a count listener with CartManager and then refreshes when the network is up, so
 * onViewCreated must have created the pages first. Both pages call the static confirmDelete, which
 * edits the stored cart directly and then asks CartManager to refresh again.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartManager;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.base.BaseNetworkFragment;
import com.ixdelin.mobile.module.common.util2.LogUtils;

/**
 * The cart (added under the tag module_bcart_name, which the purchase sheet looks for): hosts the
 * delivery and mall cart pages, hands them to CartManager and re-prices the stored cart on every
 * resume. The catalogue's recommend area "shop_cart" goes to both pages.
 */
public class CartFragment extends BaseNetworkFragment {

    /**
     * Null until onViewCreated runs; CartManager receives this instance on every resume and pushes
     * re-priced lines into it.
     */
    private NormalCartFragment normalFragment;
    private MallCartFragment mallFragment;
    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_cart, container, false);
        // Kept so the count listener set in onResume can write the two counts into it.
        countView = (TextView) view.findViewById(R.id.cart_count);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        normalFragment = new NormalCartFragment();
        mallFragment = new MallCartFragment();
        // commitNow attaches both pages at once, so they are already added when the area callback
        // or onResume hands them on.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.cart_normal_container, normalFragment)
                .replace(R.id.cart_mall_container, mallFragment)
                .commitNow();
        // The answer may come before or after the pages have views: setArea stores the area either
        // way and redraws only when a list exists.
        BusinessApi.getInstance().getArea("shop_cart", new BusinessApi.ApiCallback<Area>() {
            @Override
            public void onSuccess(Area area) {
                normalFragment.setArea(area);
                mallFragment.setArea(area);
            }

            @Override
            public void onFail(Throwable t) {
                // On failure the pages stay without a recommend area and the user sees nothing.
                LogUtils.log("getArea throwable : " + t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on every resume makes CartManager's page references and listener point
        // at this screen's current pages.
        CartManager manager = CartManager.getInstance();
        manager.setNormalFragment(normalFragment);
        manager.setMallFragment(mallFragment);
        manager.setCountListener(new CartManager.CartCountListener() {
            @Override
            public void onCountChanged(int normalCount, int mallCount) {
                // The listener can fire after the fragment is detached, and getString needs an
                // attached fragment, so such calls are dropped.
                if (countView != null && isAdded()) {
                    // With 3 delivery lines and 1 mall line, the resource is formatted with the
                    // arguments 3 and 1.
                    countView.setText(getString(R.string.business_cart_counts, normalCount, mallCount));
                }
            }
        });
        // With no network the pages keep the lines they last received.
        if (checkNetwork()) {
            manager.refresh(getContext());
        }
    }

    /** A long-pressed cart line: asks, then removes it from the stored cart and re-prices the rest. */
    static void confirmDelete(final Fragment page, final ProductData data) {
        new AlertDialog.Builder(page.getContext())
                .setMessage(R.string.business_cart_delete_confirm)
                .setPositiveButton(R.string.business_cart_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The line must leave storage before refresh runs, so the re-pricing and
                        // the counts no longer include it.
                        CartStorage.getInstance(page.getContext()).removeItem(data);
                        CartManager.getInstance().refresh(page.getContext());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
