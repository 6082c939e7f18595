/*
 * Lists the user's orders of one status and carries out what each row's buttons ask for. load
 * fills the orders list in place, because OrderListAdapter holds that same list. The adapter
 * reports presses through onCountChanged(position, action): some actions ask the server to update
 * the order and then remove or replace that row, some open detail, express or group screens, and
 * buy-again copies the order's lines into the cart. startOrderDetail remembers which row it
 * opened, and onActivityResult fetches that order again when the detail screen returns. Rows are
 * always addressed by their position in the orders list.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderExpressActivity;
import com.ixdelin.mobile.module.business.adapter.OrderListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.cart.ItemCountListener;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.base.BaseNetworkFragment;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's business orders of one status (argument "status", 0 for all) in OrderListAdapter,
 * which reports its buttons as action codes: 0 delete, 1 pay, 2 cancel, 3 review, 4 buy again,
 * 5 confirm receipt, 6 group detail, 7 group invite, 8 see express.
 */
public class OrderListFragment extends BaseNetworkFragment implements ItemCountListener {

    /**
     * The only request code onActivityResult reacts to.
     */
    static final int REQUEST_DETAIL = 1;

    /**
     * Shared with the adapter and changed only in place: cleared and refilled, set by position, or
     * shortened by a delete.
     */
    private final List<Order> orders = new ArrayList<>();
    private OrderListAdapter adapter;
    /**
     * -1 until a detail screen is opened; onActivityResult ignores any value outside the current
     * list.
     */
    private int detailPosition = -1;

    public static OrderListFragment newInstance(int status) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new OrderListAdapter(this, orders);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        load();
        return listView;
    }

    private void load() {
        if (!checkNetwork()) {
            return;
        }
        // With no arguments the status is 0, which asks for orders of every status.
        int status = getArguments() == null ? 0 : getArguments().getInt("status");
        BusinessApi.getInstance().getOrders(status, new BusinessApi.ApiCallback<List<Order>>() {
            @Override
            public void onSuccess(List<Order> list) {
                // Refilled in place so the adapter, which holds this list, sees the new orders.
                orders.clear();
                orders.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(getContext(), t);
            }
        });
    }

    /** Opens an order's detail; the row is reloaded when it closes. */
    public void startOrderDetail(Intent intent, int position) {
        detailPosition = position;
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers a reload. The range check protects against the list having
        // shrunk, for example after a delete or reload, while the detail screen was open.
        if (requestCode == REQUEST_DETAIL && detailPosition >= 0 && detailPosition < orders.size()) {
            // Copied into a final local because the callback runs later and needs the position as
            // it was now.
            final int position = detailPosition;
            BusinessApi.getInstance().getOrder(orders.get(position).getId(), new BusinessApi.ApiCallback<Order>() {
                @Override
                public void onSuccess(Order order) {
                    replace(position, order);
                }

                @Override
                public void onFail(Throwable t) {
                    LogUtils.log("getOrder throwable : " + t.getMessage());
                }
            });
        }
    }

    /**
     * position indexes the orders list. Code 4 and any code without its own case go to the default
     * branch, which is buy again.
     */
    @Override
    public void onCountChanged(final int position, int action) {
        final Order order = orders.get(position);
        switch (action) {
            case 0:
                update(position, "delete");
                break;
            case 1:
                // Asks the server to pay the order and shows whether it was paid.
                BusinessApi.getInstance().payOrder(order.getId(), new BusinessApi.ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject answer) {
                        // The response must hold a boolean "paid"; only a toast follows, and the
                        // row is not reloaded here.
                        LogUtils.showToastRes(getContext(), answer.get("paid").getAsBoolean()
                                ? R.string.order_list_paid : R.string.order_list_not_paid);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        LogUtils.showError(getContext(), t);
                    }
                });
                break;
            case 2:
                update(position, "cancel");
                break;
            case 3:
                // A review goes through the detail screen, so this row is fetched again when that
                // screen closes.
                startOrderDetail(new Intent(getContext(), OrderDetailActivity.class).putExtra("id", order.getId()), position);
                break;
            case 5:
                update(position, "confirm");
                break;
            case 6:
            case 7:
                // Implicit intent whose URI scheme is the app_id string. The order needs at least
                // one item, because the group and product ids come from its first item.
                Intent group = new Intent("ixdelin.action.goto",
                        Uri.parse(getString(R.string.app_id).concat("://module.business.group.detail")));
                group.putExtra("group_id", order.getItems().get(0).getGroupId());
                group.putExtra("product_id", order.getItems().get(0).getProductId());
                // Starts only when some activity can handle the intent; otherwise the press does
                // nothing.
                if (group.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(group);
                }
                break;
            case 8:
                startActivity(new Intent(getContext(), OrderExpressActivity.class).putExtra("id", order.getId()));
                break;
            default:
                buyAgain(order);
                break;
        }
    }

    /** Once the server still has all its products, the order's lines go back into the cart, checked. */
    private void buyAgain(final Order order) {
        // addToCart runs only if the check passes; otherwise nothing is added.
        ProductPurchaseDialog.checkOrderProducts(getContext(), order, new ProductPurchaseDialog.OrderCheckListener() {
            @Override
            public void onCheckPassed() {
                addToCart(order);
            }
        });
    }

    private void addToCart(Order order) {
        // Each order item becomes one checked, valid cart line that takes its shop from the order.
        // Its price is the order's price until the cart screen re-prices the stored cart on
        // resume.
        CartStorage cartStorage = CartStorage.getInstance(getContext());
        for (Item item : order.getItems()) {
            ProductData productData = new ProductData();
            productData.setId(String.valueOf(item.getProductId()));
            productData.setTitle(item.getTitle());
            productData.setPrice(item.getPrice());
            productData.setImageUrl(item.getCoverIcon());
            productData.setAttrContent(item.getCustomAttrInfo());
            productData.setCustomAttrKey(item.getCustomAttrKey());
            productData.setCount(item.getCount());
            productData.setMallId(order.getMallId());
            productData.setMallTitle(order.getMallTitle());
            productData.setValid(true);
            productData.setChecked(true);
            cartStorage.addItem(productData);
        }
        // Sent once, after every line has been added, rather than once per line.
        LogUtils.notifyCartUpdated(getContext());
        LogUtils.showToastRes(getContext(), R.string.order_list_bought_again);
    }

    private void update(final int position, final String action) {
        // The server applies the action and returns the order as it now stands.
        BusinessApi.getInstance().updateOrder(orders.get(position).getId(), action, new BusinessApi.ApiCallback<Order>() {
            @Override
            public void onSuccess(Order order) {
                if ("delete".equals(action)) {
                    // Removes the row at the position captured when the request was made.
                    orders.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    if ("cancel".equals(action)) {
                        // freightFee is cast from long to int for this call, so 1200 cents is
                        // passed as 1200.
                        AnalyticsEvents.logCancelOrder(getContext(), order.getId(), order.getRealPrice(), (int) order.getFreightFee(), 0, order.getRealPrice(), order.getPayMethod(), "", "");
                    }
                    replace(position, order);
                }
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(getContext(), t);
            }
        });
    }

    private void replace(int position, Order order) {
        // A position beyond the list, for example after the list shrank while a request was in
        // flight, is ignored rather than throwing.
        if (position < orders.size()) {
            orders.set(position, order);
            adapter.notifyDataSetChanged();
        }
    }
}
