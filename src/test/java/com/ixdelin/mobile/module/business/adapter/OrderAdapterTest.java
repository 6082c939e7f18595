package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The plain my-orders list (OrderAdapter) over u1's orders from the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderAdapterTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowStateAndOpenTheOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderTestSupport.signIn(activity.getApplicationContext(), "u1");
        final List<Order> orders = new ArrayList<>();
        BusinessApi.getInstance().getOrders(0, new BusinessApi.ApiCallback<List<Order>>() {
            @Override
            public void onSuccess(List<Order> list) {
                orders.addAll(list);
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.size() == 7;
            }
        });
        ListView list = new ListView(activity);
        OrderAdapter adapter = new OrderAdapter(activity, orders);
        list.setAdapter(adapter);
        assertEquals("等待付款", text(adapter.getView(0, null, list), BusinessResources.id.item_order_state));
        // A paid local-delivery order waits for its shipper.
        assertEquals("等待骑手接单", text(adapter.getView(1, null, list), BusinessResources.id.item_order_state));
        assertEquals("待评价", text(adapter.getView(3, null, list), BusinessResources.id.item_order_state));
        View row = adapter.getView(0, null, list);
        assertEquals("共 2 件 合计：¥69.80（含运费 ¥10.00）", text(row, BusinessResources.id.order_detail_info));
        row.findViewById(BusinessResources.id.item_order_products).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o1", detail.getStringExtra("id"));
    }
}
