/*
 * Drives ProductPurchaseDialog from a ProductsActivity with reset singletons. The resulting cart
 * is read from CartStorage, and messages from the latest toast. A product without variants is
 * added as soon as setProduct is called, so most tests never touch the sheet. The typed-count test
 * reaches the sheet and its count input through the latest-dialog shadows. Stock and limit rules
 * are checked by adding several times and reading the toast text.
 */
package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The purchase sheet opened on seeded products, from a product list screen; variants and buy-now: ProductDetailActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class ProductPurchaseDialogTest {

    private ProductsActivity activity;

    @Before
    public void setUp() throws Exception {
        CartFixtures.resetSingletons();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    /**
     * Each call reads the current items again from the storage singleton.
     */
    private List<ProductData> cart() {
        return CartStorage.getInstance(activity).getItems();
    }

    @Test
    public void productWithoutVariantsGoesStraightIntoTheCart() throws Exception {
        // Two separate dialogs on the same product end up in one cart line. The cart badge on the
        // activity shows the merged count.
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("201"));
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("201"));

        assertEquals(1, cart().size());
        assertEquals(4, cart().get(0).getCount());  // two times the minimum of 2
        assertEquals("斤", cart().get(0).getUnit());
        assertEquals("4", ((TextView) activity.findViewById(R.id.cart_count)).getText().toString());
    }

    @Test
    public void soldOutProductIsNotAdded() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("205"));

        assertEquals("已售罄", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());
    }

    /** One piece at a time, adds stop at the stock of 5 (a limit of 0 is none). */
    @Test
    public void addsStopAtTheStock() throws Exception {
        // Stock 5 with stock control on; limitBuy is on but its number is 0, so only the stock
        // limits adds.
        Product milk = new Gson().fromJson("{\"id\":\"202\",\"title\":\"纯牛奶\",\"mall\":{\"objectId\":\"s1\"},\"price\":800,"
                + "\"icons\":[\"p202.png\"],\"stock\":5,\"stockControl\":1,\"valid\":true,\"limitBuy\":true,\"limitBuyNumber\":0}", Product.class);
        // Six attempts, one over the stock: the sixth is refused with the toast and the count
        // stays at 5.
        for (int i = 0; i < 6; i++) {
            new ProductPurchaseDialog(activity).setProduct(milk);
        }
        assertEquals(5, cart().get(0).getCount());
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    /** A typed count over the stock is refused whole: the sheet adds the count it showed before. */
    @Test
    public void typedCountOverTheStockIsRefused() throws Exception {
        new ProductPurchaseDialog(activity).setProduct(CartFixtures.product("203"));  // red: 3 in stock
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Tapping the count opens a second dialog, which becomes the latest one. The sheet is kept
        // so its add button can be pressed afterwards.
        sheet.findViewById(R.id.product_count).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.buy_no)).setText("5");
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        // After the refused 5, add uses the count the sheet showed before, 1.
        sheet.findViewById(R.id.dialog_add_btn).performClick();
        assertEquals(1, cart().get(0).getCount());
    }

    @Test
    public void mallDetailFlagsComeFromTheSetting() {
        // show_fast_cart_mall_detail is "1"
        assertTrue(ProductPurchaseDialog.isMallDetailShown(activity, 1));
        // Any other value, such as 5, is not shown.
        assertFalse(ProductPurchaseDialog.isMallDetailShown(activity, 5));
    }
}
