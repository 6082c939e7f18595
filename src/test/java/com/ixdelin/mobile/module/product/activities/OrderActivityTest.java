/*
 * Signs a user in and opens OrderActivity with an index extra against the local backend, then
 * waits until its list holds the expected number of orders. It checks the row texts, that tapping
 * a row's products opens OrderDetailActivity with the order id, and that a reused row view drops
 * the previous row's state text. A server is started before and stopped after each test.
 */
package com.ixdelin.mobile.module.product.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The product (BC) order list the account page's product strip opens, over u3's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private BackendServer server;
    /**
     * Kept so a test can read the intents this screen started.
     */
    private OrderActivity activity;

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

    /** u3's product orders of the strip's index, once count of them are listed. */
    private ListView open(int index, final int count) throws Exception {
        OrderTestSupport.signIn(RuntimeEnvironment.getApplication(), "u3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("index", index);
        activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The list is taken as the first child of the content frame, that is, the view the
        // activity set as its content.
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Orders arrive asynchronously, so the adapter count is polled until it equals count.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /** Of u3's three orders to pay only o16 is of no shop. */
    @Test
    public void listsTheProductOrdersOfTheIndexAndOpensOne() throws Exception {
        ListView list = open(1, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("等待付款", text(row, R.id.item_order_state));
        // The total of 25.90 includes 10.00 of freight, which leaves 15.90 for the single item.
        assertEquals("共 1 件 合计：¥25.90（含运费 ¥10.00）", text(row, R.id.order_detail_info));
        // The click goes to the row's products area, which is expected to open the detail with the
        // order id.
        row.findViewById(R.id.item_order_products).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o16", detail.getStringExtra("id"));
    }

    /** A row reused for a cancelled order (9, a status this list has no text for) keeps no state of o16's. */
    @Test
    public void reusedRowShowsNoEarlierState() throws Exception {
        // Adds o17 with status 9 and one item at 1590 to the server's orders before the screen
        // loads, so the list fetches it.
        server.list("orders").add(new JsonParser().parse("{\"id\":\"o17\",\"userId\":\"u3\",\"orderStatus\":9,\"createdAt\":1797400000000,"
                + "\"items\":[{\"productId\":202,\"title\":\"进口香蕉 2 斤\",\"price\":1590,\"count\":1}]}"));
        ListView list = open(-1, 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("等待付款", text(row, R.id.item_order_state));
        // Passing row as the convertView makes the adapter rebind it; its state must be cleared to
        // empty, not left with the first row's text.
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.item_order_state));
    }
}
