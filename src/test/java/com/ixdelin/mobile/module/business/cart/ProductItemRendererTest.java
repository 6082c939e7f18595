package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapter.ProductListAdapter;
import com.ixdelin.mobile.module.common.models.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Product cards: the custom card, the flash-sale card with its countdown, and the fast cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductItemRendererTest {

    private ProductsActivity activity;

    @Before
    public void setUp() throws Exception {
        CartFixtures.resetSingletons();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    private ProductItemRenderer.ProductViewHolder bind(Product product, boolean fastCart) {
        View card = LayoutInflater.from(activity).inflate(BusinessResources.layout.mbusiness_item_product_two, new FrameLayout(activity), false);
        ProductItemRenderer.ProductViewHolder holder = new ProductItemRenderer.ProductViewHolder(card);
        ProductItemRenderer renderer = new ProductItemRenderer(activity, new ProductListAdapter(activity, new ArrayList<Product>(), 2), fastCart);
        renderer.setImageSize(160);
        renderer.bindItem(holder, product);
        return holder;
    }

    private String text(ProductItemRenderer.ProductViewHolder holder, int id) {
        return ((TextView) holder.rootView.findViewById(id)).getText().toString();
    }

    /** A seeded product with some fields changed. */
    private Product changed(String id, String field, long value) throws Exception {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(CartFixtures.product(id)).getAsJsonObject();
        json.addProperty(field, value);
        return gson.fromJson(json, Product.class);
    }

    @Test
    public void customCardShowsTheProductAndOpensItsDetail() throws Exception {
        ProductItemRenderer.ProductViewHolder holder = bind(CartFixtures.product("201"), false);

        assertEquals(View.VISIBLE, holder.rootView.findViewById(BusinessResources.id.layout_custom).getVisibility());
        assertEquals(View.GONE, holder.rootView.findViewById(BusinessResources.id.layout_old).getVisibility());
        assertTrue(text(holder, BusinessResources.id.product_title_custom).contains("番茄"));
        assertEquals("热卖", text(holder, BusinessResources.id.product_label_custom));

        holder.rootView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("201", started.getStringExtra("id"));
    }

    @Test
    public void flashSaleEndingTodayCountsDown() throws Exception {
        ProductItemRenderer.ProductViewHolder holder = bind(changed("204", "panicEnd", System.currentTimeMillis() + 3600000), false);

        assertEquals(View.VISIBLE, holder.rootView.findViewById(BusinessResources.id.layout_old).getVisibility());
        assertEquals("¥99.00", text(holder, BusinessResources.id.product_price));
        assertEquals("限购", text(holder, BusinessResources.id.limit_buy));
        assertEquals("距结束", text(holder, BusinessResources.id.timer_label));
        assertEquals(View.VISIBLE, holder.rootView.findViewById(BusinessResources.id.timer_countdown).getVisibility());
    }

    @Test
    public void flashSaleEndingLaterShowsTheDays() throws Exception {
        ProductItemRenderer.ProductViewHolder holder = bind(changed("204", "panicEnd", System.currentTimeMillis() + 2 * 86400000L + 1000), false);

        assertEquals("距结束还有 3 天", text(holder, BusinessResources.id.timer_label));
        assertEquals(View.GONE, holder.rootView.findViewById(BusinessResources.id.timer_countdown).getVisibility());
    }

    @Test
    public void fastCartLoadsTheProductAndAddsIt() throws Exception {
        BackendServer server = CartFixtures.startBackend();
        try {
            bind(CartFixtures.product("202"), true).rootView.findViewById(BusinessResources.id.iv_fast_cart_custom).performClick();
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return CartStorage.getInstance(activity).getItems().size() == 1;
                }
            });
            assertEquals("202", CartStorage.getInstance(activity).getItems().get(0).getId());

            bind(CartFixtures.product("206"), true).rootView.findViewById(BusinessResources.id.iv_fast_cart_custom).performClick();
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "店铺已打烊".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(1, CartStorage.getInstance(activity).getItems().size());
        } finally {
            server.stop();
        }
    }
}
