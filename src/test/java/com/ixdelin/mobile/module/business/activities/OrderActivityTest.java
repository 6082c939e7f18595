/*
 * Checks the order list screen against the signed-in user's orders on a server started for each
 * test. It covers per-status state text and the three action buttons of each row, the offline
 * toast, and a single-status list for u3. It also covers what each button does: cancel and confirm
 * receipt through the server, dial intents, buy-again into the cart, payment, group detail and
 * share, and the express, review and detail screens. setUp signs u1 in and empties the cart before
 * any activity is built. open() builds the activity and waits for the expected row count, rows are
 * then made straight from the adapter, and server.data shows what the server stored.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.cart.CartStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * My orders (OrderActivity hosting OrderListFragment and OrderListAdapter) over u1's seeded orders,
 * newest first: o1 to pay, o2 paid (local delivery), o3 shipped, o4 received, o5 waiting for the
 * group, o6 shipper on the way, o7 cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private BackendServer server;
    /**
     * The cart setUp emptied, so buy-again results can be counted from zero.
     */
    private CartStorage cart;
    /**
     * Set only by open(); row, awaitState and the intent checks read it, so they work only after
     * open has run.
     */
    private OrderActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The unstarted Activity is only used for its application context. signIn writes u1 into
        // the account preferences, and freshCart drops CartStorage's cached instance.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        OrderTestSupport.signIn(app.getApplicationContext(), "u1");
        cart = OrderTestSupport.freshCart(app.getApplicationContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * index goes in as the extra OrderActivity reads: these tests use -1 for all statuses and 1
     * for a single status. The first fragment's view is taken as the ListView. The wait ends only
     * when the adapter holds exactly count rows, so a wrong count leaves the wait unsatisfied.
     */
    private void open(int index, final int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("index", index);
        activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Builds a new row view from the adapter on every call with no recycled view, so it shows the
     * adapter's current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A hidden button reads as "-". buttons() joins the three slots with "|", giving strings such
     * as the one asserted for row 0.
     */
    private static String button(View row, int id) {
        Button button = (Button) row.findViewById(id);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
    }

    private static String buttons(View row) {
        return button(row, R.id.order_btn_1) + "|" + button(row, R.id.order_btn_2)
                + "|" + button(row, R.id.order_btn_3);
    }

    /**
     * Rebuilds the row on every check, because a status change only shows in views made after the
     * adapter's data changes.
     */
    private void awaitState(final int position, final String state) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row(position), R.id.item_order_state).equals(state);
            }
        });
    }

    /**
     * Scans the server's stored orders for the id and returns its orderStatus string, or null when
     * no order has that id.
     */
    private String status(String id) {
        for (JsonElement order : server.data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("id").getAsString().equals(id)) {
                return order.getAsJsonObject().get("orderStatus").getAsString();
            }
        }
        return null;
    }

    @Test
    public void eachStatusShowsItsStateAndButtons() throws Exception {
        // The first row's detail line combines item count, amount paid and freight in one
        // formatted string.
        open(-1, 7);
        View first = row(0);
        assertEquals("鲜果小铺", text(first, R.id.mall_title));
        assertEquals("共 2 件 实付：¥69.80（运费 ¥10.00）", text(first, R.id.order_detail_info));
        assertEquals("待付款", text(first, R.id.item_order_state));
        assertEquals("取消订单|-|去付款", buttons(first));
        // Each later row maps one status to its button set. The received order's row also shows
        // the buyer-remark block with its text.
        assertEquals("联系商家|再次购买|-", buttons(row(1)));
        assertEquals("查看物流|再次购买|确认收货", buttons(row(2)));
        assertEquals("查看物流|再次购买|评价", buttons(row(3)));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.ll_buyer_remark).getVisibility());
        assertEquals("请放门口", text(row(3), R.id.tv_remark_content));
        assertEquals("拼团详情|-|邀请参团", buttons(row(4)));
        assertEquals("骑手已接单", text(row(5), R.id.item_order_state));
        assertEquals("联系骑手|-|再次购买", buttons(row(5)));
        // The cancelled group order offers a single button, in the third slot.
        assertEquals("-|-|重新开团", buttons(row(6)));
    }

    /** Offline the list refuses to load and says why; back online it loads. */
    @Test
    public void offlineTheOrdersAreNotLoaded() throws Exception {
        // The current network info is kept so it can be restored. The replacement reports Wi-Fi as
        // disconnected.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        OrderActivity offline = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ListView offlineList = (ListView) offline.getSupportFragmentManager().getFragments().get(0).getView();
        // Building the screen offline shows exactly one toast, and no order rows are loaded.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // With the saved network restored, a new screen loads all seven orders. The screen built
        // offline still holds none, so it does not reload on its own.
        shadowOf(manager).setActiveNetworkInfo(online);
        open(-1, 7);
        assertEquals(0, offlineList.getAdapter().getCount());
    }

    /** u3 has two business orders to pay and one product order to pay, which this list leaves out. */
    @Test
    public void indexOfTheStripListsOneStatusOfBusinessOrders() throws Exception {
        // Signing u3 in after setUp overwrites the stored user, so the activity opened next reads
        // u3. Index 1 lists u3's two business orders, and row 1 belongs to that shop.
        OrderTestSupport.signIn(RuntimeEnvironment.getApplication(), "u3");
        open(1, 2);
        assertEquals("鲜果小铺", text(row(1), R.id.mall_title));
    }

    @Test
    public void cancelAndConfirmReceiptGoThroughTheServer() throws Exception {
        open(-1, 7);
        // Button 1 of the unpaid row cancels it: the row's state changes, the server stores status
        // 9 for o1 and records a CancelOrder event for u1.
        row(0).findViewById(R.id.order_btn_1).performClick();
        awaitState(0, "已取消");
        assertEquals("9", status("o1"));
        assertEquals("u1", Backend.event(server, "CancelOrder", "orderId", "o1").get("userId").getAsString());
        // Button 3 of the shipped row confirms receipt, and the server moves o3 to status 4.
        row(2).findViewById(R.id.order_btn_3).performClick();
        awaitState(2, "交易完成");
        assertEquals("4", status("o3"));
    }

    @Test
    public void contactButtonsDialTheShopAndTheShipper() throws Exception {
        open(-1, 7);
        // Contact buttons start ACTION_DIAL with a tel: URI. Row 1 dials the shop and row 5 dials
        // the shipper.
        row(1).findViewById(R.id.order_btn_1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
        row(5).findViewById(R.id.order_btn_1).performClick();
        assertEquals("tel:13900000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Compares only the most recent toast, so an earlier toast with the same text satisfies the
     * wait only if nothing newer was shown.
     */
    private void awaitToast(final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The server still has 牛肉面套餐: it goes back into the cart; once gone, nothing is added. */
    @Test
    public void buyAgainChecksTheProductsThenPutsTheLinesBackInTheCart() throws Exception {
        open(-1, 7);
        // Buy-again on row 1 puts product 203 of shop s2 into the empty cart.
        row(1).findViewById(R.id.order_btn_2).performClick();
        awaitToast("已加入购物车");
        assertEquals(1, cart.getItems().size());
        assertEquals("203", cart.getItems().get(0).getId());
        assertEquals("s2", cart.getItems().get(0).getMallId());

        // Removes product 203 from the list server.list returns, and breaks at once so the loop
        // does not go on over a list it just changed.
        for (JsonElement product : server.list("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals("203")) {
                server.list("products").remove(product);
                break;
            }
        }
        // Buy-again on row 5 reaches the removed product. The toast reports it invalid and the
        // cart still holds one line.
        row(5).findViewById(R.id.order_btn_3).performClick();
        awaitToast("商品已失效");
        assertEquals(1, cart.getItems().size());
    }

    @Test
    public void payGoesToTheBillingStandInThatAnswersNotPaid() throws Exception {
        open(-1, 7);
        // After the pay button's answer, the server still has o1 at status 1 and the row's state
        // text is unchanged.
        row(0).findViewById(R.id.order_btn_3).performClick();
        awaitToast("未支付：订单仍待付款");
        assertEquals("1", status("o1"));
        assertEquals("待付款", text(row(0), R.id.item_order_state));
    }

    /** o5 waits for group 7 of 有机草莓: zhangsan alone in it, two places left; the invite shares its link. */
    @Test
    public void groupButtonsOpenTheGroupWhoseInviteSharesItsLink() throws Exception {
        open(-1, 7);
        // Row 4's third button starts the group-detail route. The detail screen is built from that
        // intent and waited on until the product and members texts are filled.
        row(4).findViewById(R.id.order_btn_3).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("ixdelin://module.business.group.detail", route.getDataString());
        final GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class, route).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(group.getWindow().getDecorView(), R.id.group_product).isEmpty()
                        && !text(group.getWindow().getDecorView(), R.id.group_members).isEmpty();
            }
        });
        View page = group.getWindow().getDecorView();
        assertEquals("有机草莓 1 斤 ¥29.90", text(page, R.id.group_product));
        assertEquals("已参团：zhangsan", text(page, R.id.group_members));
        assertEquals("还差 2 人成团", text(page, R.id.group_places_left));

        // The invite tap starts an intent that wraps the share intent under EXTRA_INTENT. The wait
        // ends once any activity start is queued.
        page.findViewById(R.id.group_invite).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(group).peekNextStartedActivity() != null;
            }
        });
        Intent shared = shadowOf(group).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // ShareHelper's guard against a second tap ends
        // The shared text ends with the group's share link on the local server's port.
        assertEquals("快来和我一起拼团：有机草莓 1 斤\nhttp://localhost:8089/share/ixdelin/mall/group/7", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expressReviewAndDetailOpenTheirScreens() throws Exception {
        open(-1, 7);
        // Row 2's first button opens the express screen and row 3's third button opens the review
        // screen, each keyed by the order id extra. Tapping a row's state text opens that order's
        // detail.
        row(2).findViewById(R.id.order_btn_1).performClick();
        Intent express = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("o3", express.getStringExtra("id"));
        row(3).findViewById(R.id.order_btn_3).performClick();
        assertEquals("o4", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        row(0).findViewById(R.id.item_order_state).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o1", detail.getStringExtra("id"));
    }
}
