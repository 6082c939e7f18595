package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The purchase sheet opened on seeded products, from a product list screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductPurchaseDialogTest {

    private ProductsActivity activity;

    @Before
    public void setUp() throws Exception {
        CartFixtures.resetSingletons();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    private List<ProductData> cart() {
        return CartStorage.getInstance(activity).getItems();
    }

    private TextView child(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    /** The value chips of the sheet's first attribute row. */
    private ViewGroup attrValues(Dialog dialog) {
        return (ViewGroup) dialog.findViewById(BusinessResources.id.flow_layout);
    }

    @Test
    public void variantCountAndAddToCart() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("203"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("¥59.00", child(sheet, BusinessResources.id.dialog_product_price).getText().toString());

        attrValues(sheet).getChildAt(1).performClick();  // 蓝
        assertEquals("¥69.00", child(sheet, BusinessResources.id.dialog_product_price).getText().toString());
        attrValues(sheet).getChildAt(0).performClick();  // 红
        sheet.findViewById(BusinessResources.id.add_btn).performClick();
        assertEquals("2", child(sheet, BusinessResources.id.product_count).getText().toString());

        sheet.findViewById(BusinessResources.id.dialog_add_btn).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(1, cart().size());
        ProductData line = cart().get(0);
        assertEquals("203", line.getId());
        assertEquals("11", line.getCustomAttrKey());
        assertEquals(2, line.getCount());
        assertEquals(5900, line.getPrice());
        assertEquals("颜色:红", line.getAttrContent());
        assertEquals("2", ((TextView) activity.findViewById(BusinessResources.id.cart_count)).getText().toString());
    }

    @Test
    public void countStopsAtTheVariantStock() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("203"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View plus = sheet.findViewById(BusinessResources.id.add_btn);
        plus.performClick();
        plus.performClick();
        assertEquals("3", child(sheet, BusinessResources.id.product_count).getText().toString());

        plus.performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("3", child(sheet, BusinessResources.id.product_count).getText().toString());
    }

    @Test
    public void productWithoutVariantsGoesStraightIntoTheCart() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("201"));
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("201"));

        assertEquals(1, cart().size());
        assertEquals(4, cart().get(0).getCount());  // two times the minimum of 2
        assertEquals("斤", cart().get(0).getUnit());
        assertEquals("4", ((TextView) activity.findViewById(BusinessResources.id.cart_count)).getText().toString());
    }

    @Test
    public void soldOutProductIsNotAdded() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("205"));

        assertEquals("已售罄", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());
    }

    @Test
    public void buyNowOpensOrderConfirmWithTheLine() throws Exception {
        CartFixtures.signIn(activity);
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("203"));
        ShadowDialog.getLatestDialog().findViewById(BusinessResources.id.dialog_buy_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
        ProductData data = (ProductData) started.getSerializableExtra("intent_key_product_data");
        assertEquals("203", data.getId());
        assertEquals(1, data.getCount());
        assertEquals("s2", data.getMallId());
    }

    @Test
    public void mallDetailFlagsComeFromTheSetting() {
        // show_fast_cart_mall_detail is "1"
        assertTrue(ProductPurchaseDialog.isMallDetailShown(activity, 1));
        assertFalse(ProductPurchaseDialog.isMallDetailShown(activity, 5));
    }

    @Test
    public void orderProductsAreCheckedAgainstTheServer() throws Exception {
        BackendServer server = CartFixtures.startBackend();
        try {
            final boolean[] passed = {false};
            ProductPurchaseDialog.OrderCheckListener listener = new ProductPurchaseDialog.OrderCheckListener() {
                @Override
                public void onCheckPassed() {
                    passed[0] = true;
                }
            };
            Order order = new Gson().fromJson("{\"items\":[{\"productId\":201},{\"productId\":202},{\"productId\":201}]}", Order.class);
            ProductPurchaseDialog.checkOrderProducts(activity, order, listener);
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return passed[0];
                }
            });

            Order gone = new Gson().fromJson("{\"items\":[{\"productId\":201},{\"productId\":999}]}", Order.class);
            ProductPurchaseDialog.checkOrderProducts(activity, gone, listener);
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "部分商品已失效".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            server.stop();
        }
    }
}
