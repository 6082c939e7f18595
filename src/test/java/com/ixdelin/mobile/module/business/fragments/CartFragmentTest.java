/*
 * Opens the cart screen over four stored lines and a local BackendServer that re-prices them. The
 * screen is then worked through its views: checkboxes, plus buttons, the count dialog, long press
 * and pay. Every test starts from reset singletons and the same four lines. openCart waits until
 * the normal page's adapter has data, because the re-priced cart arrives asynchronously. The
 * CartActivity hosts a CartFragment found by tag, whose child fragments are the normal and mall
 * pages; each page is a RecyclerView of shop groups, with lines inside each group's
 * product_container. After each change, layout() runs the looper and lays both lists out again,
 * and assertions read both the shown texts and the stored ProductData.
 */
package com.ixdelin.mobile.module.business.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The cart screen over a stored cart that the backend stand-in re-prices: delivery lines (shop s1)
 * in the normal cart, mall lines (post type 2) in the mall cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private BackendServer server;
    private CartActivity activity;
    /**
     * The singleton the cart screen reads and writes. Lines added before openCart seed the cart,
     * and stored() reads back what the screen saved.
     */
    private CartStorage storage;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so the storage obtained below starts empty and lines do not pile up
        // across tests.
        CartFixtures.resetSingletons();
        server = CartFixtures.startBackend();
        storage = CartStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.addItem(CartFixtures.line("201", null, 5, "s1"));  // min 2, step 2: 5 becomes 4
        storage.addItem(CartFixtures.line("202", null, 9, "s1"));  // stock 5: 9 becomes 5
        storage.addItem(CartFixtures.line("203", "11", 1, "s2"));  // variant 红
        storage.addItem(CartFixtures.line("204", null, 1, "s2"));  // panic sale
        openCart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new activity on each call, so a test can add lines and reopen the cart to see them.
     */
    private void openCart() throws Exception {
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        activity = controller.get();
        // Waits only on the normal page's adapter; layout() afterwards runs pending work and lays
        // out both pages.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return normal().getAdapter() != null && normal().getAdapter().getItemCount() > 0;
            }
        });
        layout();
    }

    private NormalCartFragment normal() {
        // The outer fragment is found by the module_bcart_name string used as its tag. Both pages
        // are child fragments in fixed containers.
        CartFragment cart = (CartFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.module_bcart_name));
        return (NormalCartFragment) cart.getChildFragmentManager().findFragmentById(R.id.cart_normal_container);
    }

    private MallCartFragment mall() {
        CartFragment cart = (CartFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.module_bcart_name));
        return (MallCartFragment) cart.getChildFragmentManager().findFragmentById(R.id.cart_mall_container);
    }

    private void layout() {
        // Runs pending main-looper work first, so adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        for (RecyclerView list : new RecyclerView[]{(RecyclerView) normal().getView(), (RecyclerView) mall().getView()}) {
            // A fixed exact size of 480 by 4000. A RecyclerView only creates child views during
            // layout, so without these calls group() would find no child.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
    }

    /** The first shop group of a cart page. */
    private View group(android.support.v4.app.Fragment page) {
        // Child 0 is the first shop group shown on the page.
        return ((RecyclerView) page.getView()).getChildAt(0);
    }

    private View line(android.support.v4.app.Fragment page, int index) {
        // Lines are direct children of the group's product_container, in cart order.
        return ((LinearLayout) group(page).findViewById(R.id.product_container)).getChildAt(index);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Linear search by id. It returns null when the line is no longer stored, which the delete
     * test relies on.
     */
    private ProductData stored(String id) {
        for (ProductData data : storage.getItems()) {
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void storedCartIsRepricedAndSplitBetweenDeliveryAndMall() {
        // Each page shows one group: shop s1 on the normal page, and shop s2 on the mall page with
        // its two lines.
        assertEquals(1, normal().getAdapter().getItemCount());
        assertEquals(1, mall().getAdapter().getItemCount());
        assertEquals(2, ((LinearLayout) group(mall()).findViewById(R.id.product_container)).getChildCount());
        assertEquals("配送商品 2 种 · 商城商品 2 种", text(activity.findViewById(android.R.id.content), R.id.cart_count));

        // After re-pricing, 201 shows 500 cents as ¥5.00. Its count of 5 became 4 and 202's count
        // of 9 became 5, as noted in setUp.
        assertEquals("¥5.00", text(line(normal(), 0), R.id.product_price));
        assertEquals("4", text(line(normal(), 0), R.id.product_count));
        assertEquals("5", text(line(normal(), 1), R.id.product_count));
        assertEquals(500, stored("201").getPrice());
        assertEquals(5, stored("202").getCount());
        assertEquals(5900, stored("203").getPrice());
        assertEquals(9900, stored("204").getPrice());
        assertTrue(stored("204").isPanic());
    }

    @Test
    public void totalCountsCheckedLinesWithTheirAdditionalFee() {
        // (500 + 100) × 4 + 800 × 5
        assertEquals("¥64.00", text(group(normal()), R.id.deliver_total_pay));
        // The additional fee of 100 cents per piece, times 201's 4 pieces, gives ¥4.00.
        assertEquals(View.VISIBLE, group(normal()).findViewById(R.id.addition_fee_area).getVisibility());
        assertEquals("¥4.00", text(group(normal()), R.id.addition_fee_price));
        // The shop's delivery minimum of ¥50.00; the pay test below measures the shortfall against
        // it.
        assertEquals("¥50.00 起送", text(group(normal()), R.id.start_deliver_fee));
    }

    @Test
    public void plusAddsOneStepAndSavesTheLine() {
        // A step of 2 takes 201 from 4 to 6. The total becomes (500 + 100) × 6 + 800 × 5 = 7600
        // cents, ¥76.00.
        line(normal(), 0).findViewById(R.id.add_btn).performClick();
        layout();

        assertEquals(6, stored("201").getCount());
        assertEquals("6", text(line(normal(), 0), R.id.product_count));
        assertEquals("¥76.00", text(group(normal()), R.id.deliver_total_pay));
    }

    @Test
    public void plusOverTheStockIsRefused() {
        line(normal(), 1).findViewById(R.id.add_btn).performClick();
        layout();

        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(5, stored("202").getCount());
    }

    @Test
    public void mallCartPlusStopsAtThePanicLimit() {
        line(mall(), 1).findViewById(R.id.add_btn).performClick();
        layout();
        assertEquals(2, stored("204").getCount());

        // A further plus would make 3, over the panic limit of 2. It is refused with the limit
        // toast.
        line(mall(), 1).findViewById(R.id.add_btn).performClick();
        assertEquals("每人限购 2 副", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored("204").getCount());
    }

    @Test
    public void countDialogTakesACountWithinTheLimit() {
        // 8 lies within 201's per-person limit of 10 and is saved. The later 12 is refused whole,
        // and 8 stays.
        line(normal(), 0).findViewById(R.id.product_count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.buy_no)).setText("8");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(8, stored("201").getCount());

        line(normal(), 0).findViewById(R.id.product_count).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.buy_no)).setText("12");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("每人限购 10 斤", ShadowToast.getTextOfLatestToast());
        assertEquals(8, stored("201").getCount());
    }

    @Test
    public void unselectingALineAndTheShopSavesTheChoice() {
        ((CheckBox) line(normal(), 1).findViewById(R.id.checkbox)).setChecked(false);
        // With 202 unchecked, the total is (500 + 100) × 4 = 2400 cents, ¥24.00. The shop checkbox
        // is also cleared, because not every line is checked any more.
        layout();
        assertFalse(stored("202").isChecked());
        assertEquals("¥24.00", text(group(normal()), R.id.deliver_total_pay));
        assertFalse(((CheckBox) group(normal()).findViewById(R.id.mall_checkbox)).isChecked());

        ((CheckBox) group(mall()).findViewById(R.id.mall_checkbox)).setChecked(false);
        // Unchecking the mall shop checkbox saves both of its lines, 203 and 204, as unchecked.
        layout();
        assertFalse(stored("203").isChecked());
        assertFalse(stored("204").isChecked());
    }

    @Test
    public void payOpensOrderConfirmForASignedInUser() {
        // Signed in first; without this, pay opens the login route instead (see
        // payChecksSelectionMinimumAmountAndLogin).
        CartFixtures.signIn(activity);
        group(normal()).findViewById(R.id.pay_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
        // The extras name shop s1 and freight f1.
        assertEquals("s1", started.getStringExtra("mall_id"));
        assertEquals("f1", started.getStringExtra("freight_id"));
    }

    @Test
    public void mallCartPayOpensOrderConfirmForItsShop() {
        // With its shop unchecked the mall group has nothing selected, so pay only shows the
        // toast. Checking the shop again lets pay open order confirmation for s2.
        CartFixtures.signIn(activity);
        ((CheckBox) group(mall()).findViewById(R.id.mall_checkbox)).setChecked(false);
        layout();
        group(mall()).findViewById(R.id.pay_btn).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());

        ((CheckBox) group(mall()).findViewById(R.id.mall_checkbox)).setChecked(true);
        layout();
        group(mall()).findViewById(R.id.pay_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s2", started.getStringExtra("mall_id"));
    }

    /** A shop the server gives no scope (no minimum) and a limit-buy limit of 0 (no limit) both let the order through. */
    @Test
    public void payOpensOrderConfirmWithoutMinimumOrLimit() throws Exception {
        // Adds product 207 for shop s9 to the server's product list, with a limit of 0. The shop
        // has no scope and so no minimum.
        server.list("products").add(new JsonParser().parse("{\"id\":\"207\",\"title\":\"大米\",\"mallId\":\"s9\",\"price\":4000,"
                + "\"stock\":50,\"stockControl\":1,\"valid\":true,\"limitBuy\":true,\"limitBuyNumber\":0}"));
        storage.addItem(CartFixtures.line("207", null, 1, "s9"));
        // Reopened so the stored 207 line appears; shop s9 becomes the second group (index 1) on
        // the normal page.
        openCart();
        CartFixtures.signIn(activity);
        ((RecyclerView) normal().getView()).getChildAt(1).findViewById(R.id.pay_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s9", started.getStringExtra("mall_id"));
    }

    @Test
    public void payChecksSelectionMinimumAmountAndLogin() {
        // not signed in: the log-in route
        group(normal()).findViewById(R.id.pay_btn).performClick();
        assertEquals("ixdelin://module.account.login", shadowOf(activity).getNextStartedActivity().getDataString());

        // Unchecking 202 leaves ¥24.00 against the ¥50.00 minimum, so 50.00 − 24.00 = ¥26.00 is
        // still missing.
        CartFixtures.signIn(activity);
        ((CheckBox) line(normal(), 1).findViewById(R.id.checkbox)).setChecked(false);
        layout();
        group(normal()).findViewById(R.id.pay_btn).performClick();
        assertEquals("还差 ¥26.00 起送", ShadowToast.getTextOfLatestToast());

        ((CheckBox) line(normal(), 0).findViewById(R.id.checkbox)).setChecked(false);
        layout();
        // With no line checked, the selection message is shown. Neither refusal starts an
        // activity, as the null check below confirms.
        group(normal()).findViewById(R.id.pay_btn).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressDeletesTheLineAfterAsking() throws Exception {
        // The adapter is kept so the wait below can tell when the page has set a new one after the
        // deletion.
        final Object before = mall().getAdapter();
        line(mall(), 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion posted to the main looper before storage is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(stored("203"));
        // Four lines minus 203 leaves three, and the mall group keeps only 204.
        assertEquals(3, storage.getItems().size());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall().getAdapter() != before;
            }
        });
        layout();
        assertEquals(1, ((LinearLayout) group(mall()).findViewById(R.id.product_container)).getChildCount());
    }
}
