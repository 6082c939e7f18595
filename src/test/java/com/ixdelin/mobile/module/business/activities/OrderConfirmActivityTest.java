/*
 * Drives the order confirm screen under Robolectric against a local backend that is started before
 * each test and stopped after it, with user u1 signed in and a cart the tests fill. Each test
 * fills the cart, builds OrderConfirmActivity and then waits in awaitGroupFee until the server's
 * fee for a group reaches an expected amount, counted in hundredths of a yuan, because fee answers
 * arrive asynchronously. Rows are read by calling the adapter's getView directly, so with the
 * default cart row 1 carries group 0's controls and row 2 carries group 1's. Screens that the
 * confirm screen opens for a result are run through pick, which hands their result back, so a test
 * must click the opener before calling pick. Other helpers find and bind RecyclerView rows inside
 * those picker screens.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.adapter.OrderConfirmAdapter;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The order confirm screen over a cart of three lines from two shops: s1 (strawberries x2 and
 * bananas on freight template f1), s2 (noodles by unified delivery). The user u1's first address
 * (zone 110105) is applied, so group 0 goes by express: goods 75.70 + freight 10.00 + 2 x 2.00.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

    /**
     * Local backend: tests count its stored orders through data and reroute an endpoint with
     * route.
     */
    private BackendServer server;
    /**
     * The screen takes its lines from this cart when it is built, so every test fills it before
     * building the activity.
     */
    private CartStorage cart;
    /**
     * These three are set by open(); tests that build the screen themselves must set whichever of
     * them their helpers use.
     */
    private OrderConfirmActivity activity;
    private OrderConfirmAdapter adapter;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // This activity is never shown; it only supplies an application context for signing in and
        // for getting the cart.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        OrderTestSupport.signIn(app.getApplicationContext(), "u1");
        cart = OrderTestSupport.freshCart(app.getApplicationContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Strawberries x2 and bananas of s1 on template f1; noodles of s2 by unified delivery. */
    private void fillCart(boolean noodlesToo) {
        // Strawberries, 2 x 29.90 = 59.80, may be paid with points; bananas at 15.90 may not, so
        // group 0's goods come to 75.70.
        cart.addItem(post(OrderTestSupport.line("201", "有机草莓 1 斤", 2990, 2, "s1", "鲜果小铺", "f1"), true));
        cart.addItem(post(OrderTestSupport.line("202", "进口香蕉 2 斤", 1590, 1, "s1", "鲜果小铺", "f1"), false));
        if (!noodlesToo) {
            return;
        }
        // No freight template; post type 2 is what puts this line on unified delivery.
        ProductData noodles = OrderTestSupport.line("203", "牛肉面套餐", 3200, 1, "s2", "老街面馆", null);
        noodles.setPostType(2);
        cart.addItem(noodles);
    }

    /**
     * Marks the line as shipped by post and sets whether points may pay for it, returning the same
     * object so it can be added inline.
     */
    private static ProductData post(ProductData line, boolean pointsPermitted) {
        line.setNeedPost(true);
        line.setIntegralExchangePermit(pointsPermitted);
        return line;
    }

    /** Opens the screen and waits for the fee computed with the default address's freight. */
    private void open() throws Exception {
        open(true);
    }

    private void open(boolean noodlesToo) throws Exception {
        fillCart(noodlesToo);
        activity = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)).setup().get();
        list = (ListView) activity.findViewById(R.id.order_products);
        adapter = (OrderConfirmAdapter) list.getAdapter();
        // Both variants expect 8970, because leaving out the noodles leaves group 0 unchanged:
        // 75.70 in goods plus 14.00 freight on the default address.
        awaitGroupFee(0, 8970);
    }

    private void awaitGroupFee(final int group, final long realPrice) throws Exception {
        // Polls until the adapter's latest fee result for the group matches, so a stale earlier
        // answer does not satisfy the wait.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getOrderFee().getItemsResult().get(group).getRealPrice() == realPrice;
            }
        });
    }

    private View row(int position) {
        // Each call binds a new row from the adapter's current state, so after an action a test
        // fetches the row again rather than reusing the old view.
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the screen the confirm screen started, lets act pick in it, and hands its result back. */
    private void pick(Class<? extends Activity> type, Picker act) throws Exception {
        // Takes the most recent start-for-result and checks that it targets the expected screen
        // before running that screen with the same intent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, started).setup().get();
        act.pick(picker);
        // The picker must have finished itself; otherwise there would be no result code or intent
        // to hand back.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the confirm screen as if the picker had returned, which
        // triggers its onActivityResult.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    interface Picker {
        void pick(Activity picker) throws Exception;
    }

    /** The first row of a RecyclerView's adapter, bound, once the list has loaded. */
    private static View firstRecyclerRow(final ViewGroup root, int position) throws Exception {
        // A one-element array lets the anonymous Callable pass the found view out, since a local
        // captured by it must be final.
        final RecyclerView[] recycler = new RecyclerView[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                recycler[0] = findRecycler(root);
                return recycler[0] != null && recycler[0].getAdapter() != null;
            }
        });
        RecyclerView.Adapter adapter = recycler[0].getAdapter();
        // Binds a holder created outside the RecyclerView's own layout, so no measure or layout
        // pass is needed to read the row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler[0], adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Searches depth-first, parents before children, and returns the first RecyclerView found, or
     * null if the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewGroup content(Activity activity) {
        // The first child of the content frame is the root of the layout the activity set.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void linesOfTwoShopsAreGroupedAndPricedByTheServer() throws Exception {
        open();
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getProductGroups().size());
        // Shop titles head the groups; the footer of group 0 is on its last row.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.mall_layout).getVisibility());
        assertEquals("鲜果小铺", text(row(0), R.id.mall_title));
        assertEquals(View.GONE, row(0).findViewById(R.id.extra_layout).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.mall_layout).getVisibility());
        // 3 pieces = 2 strawberries + 1 banana; the total is 75.70 goods + 14.00 freight = 89.70.
        assertEquals("共 3 件 合计：¥89.70（含运费 ¥14.00）", text(row(1), R.id.product_detail_info));
        assertEquals("快递", text(row(1), R.id.express_type));
        // Noodles: 32.00 + packing 1.00 by unified delivery.
        assertEquals("老街面馆", text(row(2), R.id.mall_title));
        assertEquals("统一配送", text(row(2), R.id.express_type));
        assertEquals("打包费", text(row(2), R.id.addition_fee_name));
        assertEquals(3300, adapter.getOrderFee().getItemsResult().get(1).getRealPrice());
        // The amount payable adds both groups: 89.70 + 33.00 = 122.70.
        assertEquals("应付：¥122.70", ((TextView) activity.findViewById(R.id.order_total)).getText().toString());
    }

    @Test
    public void choosingSelfFetchDropsTheFreight() throws Exception {
        open();
        // The freight templates may come back after the fee: the chooser opens once they are in.
        final View freight = row(1).findViewById(R.id.freight_layout);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is repeated on every poll, since clicks made before the templates
                // arrive open no dialog.
                freight.performClick();
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Two delivery choices; the second one, at index 1, is self-fetch.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("到店自提", dialog.getListView().getAdapter().getItem(1).toString());
        dialog.getListView().performItemClick(null, 1, 1);
        // Self-fetch removes all 14.00 of freight, which leaves the goods at 75.70.
        awaitGroupFee(0, 7570);
        // 5 is the express code this choice stores in group 0's fee request; the next test sets it
        // directly.
        assertEquals(5, adapter.getFeeRequests().get(0).getExpress());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.self_fetch_layout).getVisibility());
    }

    @Test
    public void pickedDeliveryPointIsShownInItsGroup() throws Exception {
        open();
        // Puts group 0 into self-fetch mode without the dialog, so its delivery point row can be
        // tapped.
        adapter.getFeeRequests().get(0).setExpress(5);
        row(1).findViewById(R.id.self_fetch_layout).performClick();
        pick(DeliveryPointActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                assertEquals("s1", picker.getIntent().getStringExtra("mall_id"));
                // The point list is scoped to group 0's shop through mall_id; the second point in
                // it is the one picked.
                View point = firstRecyclerRow(content(picker), 1);
                assertEquals("地址：朝阳区_国贸地下一层", text(point, R.id.address));
                point.performClick();
            }
        });
        // d2 is the second point's id, and the group footer then shows that point's name.
        assertEquals("d2", adapter.getFeeRequests().get(0).getDeliveryPointId());
        assertEquals("国贸自提柜", text(row(1), R.id.fetch_address));
    }

    @Test
    public void aRowReusedForAnotherDeliveryPointIsNoLongerTinted() throws Exception {
        // selected_id marks d1 as the chosen point, so the row at position 0 is drawn tinted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryPointActivity.class)
                .putExtra("mall_id", "s1").putExtra("selected_id", "d1");
        ViewGroup root = content(Robolectric.buildActivity(DeliveryPointActivity.class, intent).setup().get());
        // Called only to wait until the point list has loaded; the row it returns is not used.
        firstRecyclerRow(root, 0);
        RecyclerView recycler = findRecycler(root);
        // One holder is bound twice: at position 0 its image gets a color filter, and rebinding it
        // at position 1 must clear that filter.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.image);
        recycler.getAdapter().bindViewHolder(holder, 0);
        assertNotNull(image.getDrawable().getColorFilter());
        recycler.getAdapter().bindViewHolder(holder, 1);
        assertNull(image.getDrawable().getColorFilter());
    }

    @Test
    public void pointsSwitchDeductsPoints() throws Exception {
        open();
        View footer = row(1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.integral_layout_0).getVisibility());
        // Only group 0 holds a product that may be paid with points.
        assertEquals(View.GONE, row(2).findViewById(R.id.integral_layout_0).getVisibility());
        // Turning points on sends a new fee request for group 0.
        footer.findViewById(R.id.integral_switch).performClick();
        // 1000 points at 100 a yuan: 10.00 off.
        awaitGroupFee(0, 7970);
        assertEquals("可用 1000 积分", text(row(1), R.id.integral_used));
    }

    @Test
    public void pickedVoucherLowersTheFee() throws Exception {
        open();
        // Two vouchers apply to group 0.
        assertEquals("2 张可用", text(row(1), R.id.order_voucher_count));
        row(1).findViewById(R.id.voucher_layout).performClick();
        pick(OrderVoucherListActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                // The voucher list receives one fee item for each of group 0's two lines; the
                // noodles of group 1 are not included.
                ArrayList<ReqOrderFee.Item> products = picker.getIntent().getParcelableArrayListExtra("products");
                assertEquals(2, products.size());
                View voucher = firstRecyclerRow(content(picker), 0);
                assertEquals("鲜果小铺 满 30 减 5", text(voucher, R.id.voucher_title));
                // Checks the first voucher, then clicks the root's second child, which finishes
                // the list with the choice.
                voucher.findViewById(R.id.checkbox).performClick();
                ((LinearLayout) content(picker)).getChildAt(1).performClick();
            }
        });
        assertEquals("v1", adapter.getFeeRequests().get(0).getVoucherId());
        // The 5.00 off brings 8970 down to 8470.
        awaitGroupFee(0, 8470);
    }

    /** Single choice: after the other voucher is checked, tapping the first again picks the first. */
    @Test
    public void voucherTappedAgainAfterAnotherIsPicked() throws Exception {
        open();
        row(1).findViewById(R.id.voucher_layout).performClick();
        pick(OrderVoucherListActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                firstRecyclerRow(content(picker), 0);
                RecyclerView vouchers = findRecycler(content(picker));
                for (int tap : new int[]{0, 1, 0}) {
                    // Measuring and laying out before each tap makes the RecyclerView's children
                    // exist and match their positions, so getChildAt returns the row for that
                    // position.
                    vouchers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                    vouchers.layout(0, 0, 480, 2000);
                    vouchers.getChildAt(tap).findViewById(R.id.checkbox).performClick();
                }
                ((LinearLayout) content(picker)).getChildAt(1).performClick();
            }
        });
        // The taps end on position 0, so the first voucher, v1, must be the one kept.
        assertEquals("v1", adapter.getFeeRequests().get(0).getVoucherId());
    }

    /**
     * row must be a group's footer row: 1 for group 0 and 2 for group 1 with the default cart.
     */
    private void fillCustomField(final int row, final String value) throws Exception {
        row(row).findViewById(R.id.custom_txt_area1).performClick();
        pick(InputCustomFieldActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) {
                assertEquals("发票抬头", picker.getIntent().getStringExtra("intent_key_title"));
                LinearLayout root = (LinearLayout) content(picker);
                ((EditText) root.getChildAt(0)).setText(value);
                ((Button) root.getChildAt(2)).performClick();
            }
        });
    }

    @Test
    public void customFieldTextComesBackIntoItsGroup() throws Exception {
        open();
        fillCustomField(2, "某某公司");
        // Only group 1's map takes the text; group 0's invoice entry stays an empty string rather
        // than null.
        assertEquals("某某公司", adapter.getCustomFieldMap(1).get("invoice"));
        assertEquals("", adapter.getCustomFieldMap(0).get("invoice"));
    }

    @Test
    public void requiredCustomFieldLeftEmptyStopsTheOrder() throws Exception {
        open();
        // Taking the order count before and after proves that no order reached the server.
        int orders = server.data.getAsJsonArray("orders").size();
        activity.findViewById(R.id.order_submit).performClick();
        assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(orders, server.data.getAsJsonArray("orders").size());
    }

    @Test
    public void eveningDeliverySlotAddsItsSurcharge() throws Exception {
        open();
        activity.findViewById(R.id.delivery_time_layout).performClick();
        pick(DeliveryTimeActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                // The root's second child is the slot list, and its adapter is set once the slots
                // have loaded.
                final ListView times = (ListView) ((LinearLayout) content(picker)).getChildAt(1);
                Backend.await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return times.getAdapter() != null;
                    }
                });
                // Slot 1 is the evening slot, which carries a 3.00 surcharge.
                View slot = times.getAdapter().getView(1, null, times);
                assertEquals("18:00 - 21:00", text(slot, R.id.time));
                assertEquals("(晚间配送 +3 元)", text(slot, R.id.fee));
                times.performItemClick(slot, 1, 1);
            }
        });
        assertTrue(((TextView) activity.findViewById(R.id.order_delivery_time)).getText().toString().endsWith("18:00 - 21:00"));
        // s1's evening slot costs 3.00 more; s2 has no such slot.
        awaitGroupFee(0, 9270);
        // Group 1's fee stays at 3300 because s2 offers no such slot.
        assertEquals(3300, adapter.getOrderFee().getItemsResult().get(1).getRealPrice());
    }

    @Test
    public void slotOfAnotherDayStartsThatDay() throws Exception {
        open();
        activity.findViewById(R.id.delivery_time_layout).performClick();
        final long[] start = new long[1];
        pick(DeliveryTimeActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                LinearLayout root = (LinearLayout) content(picker);
                // The root's first child lists days and its second lists time slots.
                final ListView days = (ListView) root.getChildAt(0);
                ListView times = (ListView) root.getChildAt(1);
                Backend.await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return days.getAdapter() != null;
                    }
                });
                // Day 1 is tomorrow; selecting it must highlight it.
                days.performItemClick(null, 1, 1);
                TextView tomorrow = (TextView) days.getAdapter().getView(1, null, days);
                assertEquals(picker.getResources().getColor(R.color.text_color_high_light), tomorrow.getCurrentTextColor());
                assertTrue(tomorrow.getText().toString().startsWith("明天"));
                times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
                // Reads the result before pick hands it back; a missing extra would read as 0 and
                // fail the day check below.
                start[0] = shadowOf(picker).getResultIntent().getLongExtra("start_time", 0);
            }
        });
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(start[0]);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
        // Tomorrow's first slot starts at 9 o'clock.
        assertEquals(9, chosen.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void otherAddressChangesTheFreightMode() throws Exception {
        // One group only: a unified-delivery group would send a second fee request that may
        // answer last (OrderConfirmAdapter.setAddress says so).
        open(false);
        activity.findViewById(R.id.address_layout).performClick();
        pick(AddressListActivity.class, new Picker() {
            @Override
            public void pick(Activity picker) throws Exception {
                // Picks the second address in the list.
                View address = firstRecyclerRow(content(picker), 1);
                assertEquals("张三（公司）", text(address, R.id.name));
                address.performClick();
            }
        });
        // Zone 310101 is served by EMS only: 20.00 + 2 x 5.00.
        awaitGroupFee(0, 10570);
        assertEquals("EMS", text(row(1), R.id.express_type));
    }

    /** A unified-delivery group ahead of one with no freight template: the fee follows the address (s1 delivers for 5.00). */
    @Test
    public void addressRefreshesTheFeeWhenNoFreightTemplateLoads() throws Exception {
        // Strawberries without a template on unified delivery, followed by noodles with no post
        // flag and no template.
        ProductData strawberries = OrderTestSupport.line("201", "有机草莓 1 斤", 2990, 2, "s1", "鲜果小铺", null);
        strawberries.setPostType(2);
        cart.addItem(strawberries);
        cart.addItem(OrderTestSupport.line("203", "牛肉面套餐", 3200, 1, "s2", "老街面馆", null));
        activity = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)).setup().get();
        adapter = (OrderConfirmAdapter) ((ListView) activity.findViewById(R.id.order_products)).getAdapter();
        // 59.80 in goods + 5.00 delivery = 64.80.
        awaitGroupFee(0, 6480);
        // Group 0's fee request must carry express code 3 once the address has been applied.
        assertEquals(3, adapter.getFeeRequests().get(0).getExpress());
    }

    /** A fee request refused with an answer that is not JSON (a plain error page) is told to the user. */
    @Test
    public void feeRefusedWithAPlainAnswerIsShown() throws Exception {
        open();
        // From now on the fee endpoint answers 503 with a plain-text body instead of JSON.
        server.route("/business/orders/fee", exchange -> {
            throw new BackendServer.Reply(503, "服务暂不可用");
        });
        // Toggling points sends a new fee request, which now fails.
        row(1).findViewById(R.id.integral_switch).performClick();
        // The user sees the body text of the failed answer as a toast.
        Backend.await(() -> "服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitMakesOneOrderPerGroupAndEmptiesTheCart() throws Exception {
        open();
        // Both group footers need the required invoice title, or the submit would stop with a
        // toast.
        for (int row : new int[]{1, 2}) {
            fillCustomField(row, "个人");
        }
        int orders = server.data.getAsJsonArray("orders").size();
        activity.findViewById(R.id.order_submit).performClick();
        // The progress dialog is shown while the orders are being sent and must be gone by the
        // time the screen finishes.
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertFalse(progress.isShowing());
        // One new order per group: two groups give two orders.
        assertEquals(orders + 2, server.data.getAsJsonArray("orders").size());
        assertEquals("订单已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(cart.getItems().isEmpty());
    }

    @Test
    public void aLineBoughtAgainTakesItsShopFromTheCartAndIsOrdered() throws Exception {
        // as "buy again" leaves a line: no shop scope, freight or post flag until the cart re-prices it
        CartFixtures.resetSingletons();
        cart = CartStorage.getInstance(RuntimeEnvironment.getApplication());
        // The line is added with no freight template and no post flag.
        cart.addItem(OrderTestSupport.line("201", "有机草莓 1 斤", 2990, 2, "s1", "鲜果小铺", null));
        CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().visible().get();
        // Waits until the cart screen has re-priced the line and given it a shop scope.
        Backend.await(() -> cart.getItems().get(0).getMallScope() != null);
        // The cart fragment is found by its tag, and the normal-cart child fragment inside it
        // holds the group list.
        Fragment normal = cartScreen.getSupportFragmentManager().findFragmentByTag(cartScreen.getString(R.string.module_bcart_name))
                .getChildFragmentManager().findFragmentById(R.id.cart_normal_container);
        RecyclerView groups = (RecyclerView) normal.getView();
        // Lays out the group list so that its first group's row exists as a child.
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 4000);
        groups.getChildAt(0).findViewById(R.id.pay_btn).performClick();
        Intent confirm = shadowOf(cartScreen).getNextStartedActivity();
        // f1 can only have come from the cart's re-pricing, since the line was added without a
        // template.
        assertEquals("f1", confirm.getStringExtra("freight_id"));

        activity = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
        list = (ListView) activity.findViewById(R.id.order_products);
        adapter = (OrderConfirmAdapter) list.getAdapter();
        Backend.await(() -> adapter.getOrderFee() != null);
        // With a single line, row 0 is also its group's footer.
        fillCustomField(0, "个人");
        int orders = server.data.getAsJsonArray("orders").size();
        activity.findViewById(R.id.order_submit).performClick();
        Backend.await(() -> activity.isFinishing());
        // The line is ordered as one order.
        assertEquals(orders + 1, server.data.getAsJsonArray("orders").size());
    }

    @Test
    public void soldOutFlashSaleClosesTheScreen() throws Exception {
        // A flash-sale line of 3 eggs; the backend refuses it as sold out or over the purchase
        // limit.
        ProductData eggs = OrderTestSupport.line("204", "秒杀鸡蛋 30 枚", 990, 3, "s2", "老街面馆", "f2");
        eggs.setPanic(true);
        cart.addItem(eggs);
        activity = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)).setup().get();
        // The screen closes itself rather than showing a fee.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("抢购商品已抢完或超出限购", ShadowToast.getTextOfLatestToast());
    }
}
