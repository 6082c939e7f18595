/*
 * Lists the user's product orders in a ListView built in code. onCreate hands OrderAdapter the
 * empty orders list, turns the extra "index" into a status through the business module's helper,
 * and asks BusinessApi for the orders with that status. On success the list is filled and the
 * adapter notified. On failure the error is shown and the list stays empty.
 */
package com.ixdelin.mobile.module.product.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.OrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's product (BC) orders, opened by the account page's product order strip
 * (OrderStatusView type 0) with "index", in OrderAdapter; a tap opens the order's detail.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Handed to OrderAdapter before loading; the success callback fills it and then notifies the
     * adapter.
     */
    private final List<Order> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_order_list_title);
        ListView listView = new ListView(this);
        final OrderAdapter adapter = new OrderAdapter(this, orders);
        listView.setAdapter(adapter);
        setContentView(listView);
        // The business module's OrderActivity has the same simple name as this class, so its
        // status helper is named in full. A missing "index" passes -1.
        int status = com.ixdelin.mobile.module.business.activities.OrderActivity.status(getIntent().getIntExtra("index", -1));
        BusinessApi.getInstance().getProductOrders(status, new BusinessApi.ApiCallback<List<Order>>() {
            @Override
            public void onSuccess(List<Order> list) {
                orders.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(OrderActivity.this, t);
            }
        });
    }
}
