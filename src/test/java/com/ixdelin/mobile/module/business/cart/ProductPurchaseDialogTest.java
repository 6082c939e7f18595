package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.models.ProductData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private List<ProductData> cart() {
        return CartStorage.getInstance(activity).getItems();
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
    public void mallDetailFlagsComeFromTheSetting() {
        // show_fast_cart_mall_detail is "1"
        assertTrue(ProductPurchaseDialog.isMallDetailShown(activity, 1));
        assertFalse(ProductPurchaseDialog.isMallDetailShown(activity, 5));
    }
}
