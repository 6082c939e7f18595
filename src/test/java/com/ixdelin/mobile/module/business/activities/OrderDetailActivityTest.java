/*
 * Drives the order detail screen under Robolectric against a local backend, with user u1 signed in
 * and a cart taken from OrderTestSupport. open starts the screen for an order id and waits until
 * both the product list and the status timeline have adapters, because the order loads
 * asynchronously. Tests read rows through the adapters' getView, edit the backend's order data
 * before opening or poll it after an action, and run the remark input and shipment tracking
 * screens that the detail screen starts.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.adapter.OrderTraceAdapter;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.business.widget.ExpressIconView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** An order's detail: its lines (OrderProductAdapter), status timeline, remark and shipment. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Backend whose order data the tests edit before opening a screen and poll after an action.
     */
    private BackendServer server;
    /**
     * Read after the cart button is tapped; with one line added, its size is expected to be 1.
     */
    private CartStorage cart;
    private OrderDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Activity app = Robolectric.buildActivity(Activity.class).get();
        OrderTestSupport.signIn(app.getApplicationContext(), "u1");
        cart = OrderTestSupport.freshCart(app.getApplicationContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView open(String id) throws Exception {
        // The order to show is passed under the extra id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id);
        activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final ListView products = (ListView) activity.findViewById(R.id.order_detail_products);
        final ListView traces = (ListView) activity.findViewById(R.id.order_detail_traces);
        // Waits for both lists, because the products and the timeline get their adapters only
        // after the order has loaded.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return products.getAdapter() != null && traces.getAdapter() != null;
            }
        });
        return products;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void linesSummaryAndTimelineNewestFirst() throws Exception {
        ListView products = open("o6");
        View line = products.getAdapter().getView(0, null, products);
        assertEquals("牛肉面套餐", text(line, R.id.item_order_product_title));
        // The quantity is printed with a decimal part.
        assertEquals("× 1.0", text(line, R.id.item_order_product_no));
        // The summary is found anywhere under the content view: 1 piece, 38.00 paid, of which 5.00
        // is freight.
        assertEquals("共 1 件 实付：¥38.00（运费 ¥5.00）", text(activity.findViewById(android.R.id.content), R.id.order_detail_summary));
        // Order o6 has no shipment, so the express entry is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.order_detail_express).getVisibility());
        ListView traces = (ListView) activity.findViewById(R.id.order_detail_traces);
        assertEquals(DELIVERY_STEPS, steps(traces));
        View now = traces.getAdapter().getView(0, null, traces);
        // The newest step, in row 0, shows the current-state marker and hides the line above it.
        assertEquals(View.VISIBLE, now.findViewById(R.id.order_trace_state_now).getVisibility());
        assertEquals(View.GONE, now.findViewById(R.id.head_line).getVisibility());
    }

    /**
     * The expected steps, newest first.
     */
    private static final List<String> DELIVERY_STEPS = Arrays.asList("骑手已接单", "等待商家发货", "付款成功", "等待付款", "订单已提交");

    private static List<String> steps(ListView traces) {
        List<String> steps = new ArrayList<>();
        // Collects the state text of each timeline row in adapter order.
        for (int i = 0; i < traces.getAdapter().getCount(); i++) {
            steps.add(text(traces.getAdapter().getView(i, null, traces), R.id.order_trace_state));
        }
        return steps;
    }

    /** A stray entry after stage 1 gives way to the later stage, stage 1 stays; a timeline of no entries is empty. */
    @Test
    public void timelineKeepsEveryStageAfterAStrayEntry() throws Exception {
        // Sets the status of o6's trace at index 1 to 6 in the backend data before the screen
        // loads it.
        for (JsonElement order : server.data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("id").getAsString().equals("o6")) {
                order.getAsJsonObject().getAsJsonArray("traces").get(1).getAsJsonObject().addProperty("status", 6);
            }
        }
        open("o6");
        // Despite the changed status, the displayed steps must be the same as for the untouched
        // order.
        assertEquals(DELIVERY_STEPS, steps((ListView) activity.findViewById(R.id.order_detail_traces)));
        // An OrderTrace whose traces array is empty yields an adapter with no rows.
        assertEquals(0, new OrderTraceAdapter(activity, new Gson().fromJson("{\"traces\":[]}", OrderTrace.class), 1).getCount());
    }

    @Test
    public void remarkOnAnUnpaidLineIsKept() throws Exception {
        ListView products = open("o1");
        View line = products.getAdapter().getView(0, null, products);
        // The cart button is hidden on the lines of unpaid order o1.
        assertEquals(View.GONE, line.findViewById(R.id.cart_image).getVisibility());
        line.findViewById(R.id.item_order_remark).performClick();
        // Tapping the remark starts the remark input for a result; its root has the text field
        // first and the confirm button second.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        OrderRemarkInputActivity input = Robolectric.buildActivity(OrderRemarkInputActivity.class, started).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("不要太熟的");
        ((Button) root.getChildAt(1)).performClick();
        // Hands the input's result back, so the detail screen applies the remark.
        shadowOf(activity).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The row is fetched again to see the new remark text.
        assertEquals("备注：不要太熟的", text(products.getAdapter().getView(0, null, products), R.id.item_order_remark_txt));
        // Polls the backend until o1's first item has stored the remark, which shows that the
        // screen also sent it to the server.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonElement order : server.data.getAsJsonArray("orders")) {
                    JsonObject o = order.getAsJsonObject();
                    if (o.get("id").getAsString().equals("o1")) {
                        JsonObject item = o.getAsJsonArray("items").get(0).getAsJsonObject();
                        return item.has("remark") && item.get("remark").getAsString().equals("不要太熟的");
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void cartButtonPutsTheLineBackInTheCart() throws Exception {
        ListView products = open("o3");
        // Tapping the cart button on o3's first line adds that line to the cart.
        products.getAdapter().getView(0, null, products).findViewById(R.id.cart_image).performClick();
        // One item, with its product id and shop title taken from the order line.
        assertEquals(1, cart.getItems().size());
        assertEquals("202", cart.getItems().get(0).getId());
        assertEquals("鲜果小铺", cart.getItems().get(0).getMallTitle());
    }

    @Test
    public void shipmentTimelineShowsTheExpressSteps() throws Exception {
        open("o3");
        View express = activity.findViewById(R.id.order_detail_express);
        assertEquals(View.VISIBLE, express.getVisibility());
        express.performClick();
        // Tracking is started without a result; its root has a header text first and the step list
        // second.
        Intent started = shadowOf(activity).getNextStartedActivity();
        final OrderExpressActivity tracking = Robolectric.buildActivity(OrderExpressActivity.class, started).setup().get();
        final LinearLayout root = (LinearLayout) ((ViewGroup) tracking.findViewById(android.R.id.content)).getChildAt(0);
        final RecyclerView recycler = (RecyclerView) root.getChildAt(1);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter() != null;
            }
        });
        // The header shows the carrier and the waybill number.
        assertEquals("顺丰速运 运单号：SF1234567890", ((TextView) root.getChildAt(0)).getText().toString());
        RecyclerView.Adapter adapter = recycler.getAdapter();
        assertEquals(4, adapter.getItemCount());
        // Four steps: the first and last have their own icon types and the middle two share one.
        int[] types = {ExpressIconView.TYPE_FIRST, ExpressIconView.TYPE_MIDDLE, ExpressIconView.TYPE_MIDDLE, ExpressIconView.TYPE_LAST};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        RecyclerView.ViewHolder newest = adapter.createViewHolder(recycler, adapter.getItemViewType(0));
        adapter.bindViewHolder(newest, 0);
        assertEquals("已签收，签收人：本人", text(newest.itemView, R.id.express_status));
        assertEquals(ExpressIconView.TYPE_FIRST, ((ExpressIconView) newest.itemView.findViewById(R.id.express_icon)).getViewType());
        // Only the newest step's status is checked, and it must be drawn in the primary color.
        assertTrue(((TextView) newest.itemView.findViewById(R.id.express_status)).getCurrentTextColor()
                == tracking.getResources().getColor(R.color.color_primary));
    }
}
