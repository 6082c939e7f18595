/*
 * Checks the index page in product mode against a seeded backend: setUp starts the server, fetches
 * the index through BusinessApi, waits for three products, then binds them in a
 * BusinessIndexAdapter inside a laid-out RecyclerView. The adapter gets a wrapped context whose
 * index layout integer reads 1, so the rows become product cards. The tests read the card text,
 * click a card to start the product's detail page, and press the fast-cart button. That button
 * either adds to the stored cart or, for a closed shop, only shows a toast. Each test starts its
 * own server, and tearDown stops it.
 */
package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.BusinessIndex;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The index page in product mode (business_index_layout other than 2): the seeded products as
 * cards through ProductItemRenderer.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessIndexAdapterTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private BackendServer server;
    private Activity activity;
    /**
     * Measured and laid out at the end of setUp, so the tests can read its bound view holders
     * directly.
     */
    private RecyclerView list;

    /** The app's context with the index layout setting switched to product mode. */
    private static class ProductMode extends ContextWrapper {
        /**
         * A copy of the base resources built from the same assets, metrics and configuration, with
         * only getInteger changed.
         */
        private final Resources resources;

        ProductMode(Context base) {
            super(base);
            Resources r = base.getResources();
            resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public int getInteger(int id) {
                    // Only business_index_layout is answered, with 1; every other id falls through
                    // to the real resources.
                    return id == R.integer.business_index_layout ? 1 : super.getInteger(id);
                }
            };
        }

        /**
         * The adapter reads its settings through this context, so it sees the overridden
         * resources.
         */
        @Override
        public Resources getResources() {
            return resources;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Filled from the callback; it is final so the anonymous callback can add to it.
        final List<Product> products = new ArrayList<>();
        BusinessApi.getInstance().getIndex(new BusinessApi.ApiCallback<BusinessIndex>() {
            @Override
            public void onSuccess(BusinessIndex index) {
                products.addAll(index.getProducts());
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
        // Blocks until the callback has delivered all three products, which the cards 0 to 2 below
        // rely on.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return products.size() == 3;
            }
        });
        // Shops, banners and quick entries are empty, so only the header and product rows remain.
        BusinessIndexAdapter adapter = new BusinessIndexAdapter(new ProductMode(activity), new ArrayList<BusinessShop>(),
                products, new ArrayList<NewBanner>(), new ArrayList<NewBanner>(), new ArrayList<Quick>());
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An exact 20000 px height lets layout bind every row; rows that were never laid out have
        // no view holder for card() to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adapter position 0 is the header row, so product n sits at position n + 1, for example
     * card(0) at position 1.
     */
    private View card(int product) {
        return list.findViewHolderForAdapterPosition(product + 1).itemView;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void productCardsShowAndOpenTheirProduct() {
        // a header row, then one card per product
        assertEquals(4, list.getAdapter().getItemCount());
        View apples = card(0);
        // Product mode shows the custom card layout and hides the old one.
        assertEquals(View.VISIBLE, apples.findViewById(R.id.layout_custom).getVisibility());
        assertEquals(View.GONE, apples.findViewById(R.id.layout_old).getVisibility());
        assertEquals("红富士苹果 5 斤装", text(apples, R.id.product_title_custom));
        assertEquals("¥39.90", text(apples, R.id.product_price_custom));
        assertEquals(" / 箱", text(apples, R.id.product_unit_custom));
        // sales are counted, not priced: 100 + 23
        assertEquals("已售123件", text(apples, R.id.product_sell_count_custom));
        assertEquals("热卖", text(apples, R.id.product_label_custom));

        // The second product's card; its click should carry the id 102.
        card(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("id"));
    }

    /** How many of the product the stored cart holds. */
    private int inCart(String productId) {
        // Sums the counts of every matching line, so split lines add up; a product not in the cart
        // gives 0.
        int count = 0;
        for (ProductData line : CartStorage.getInstance(activity).getItems()) {
            if (productId.equals(line.getId())) {
                count += line.getCount();
            }
        }
        return count;
    }

    @Test
    public void fastCartAddsAnOpenShopsProductToTheCart() throws Exception {
        // Measured against the count before the click, so anything already in the stored cart does
        // not affect the result.
        final int before = inCart("101");
        card(0).findViewById(R.id.iv_fast_cart_custom).performClick();
        // The add completes asynchronously, so this waits until the count has risen by exactly
        // one.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inCart("101") == before + 1;
            }
        });
        // Every stored line for product 101 must carry the shop id s1.
        for (ProductData line : CartStorage.getInstance(activity).getItems()) {
            if ("101".equals(line.getId())) {
                assertEquals("s1", line.getMallId());
            }
        }
    }

    @Test
    public void fastCartOnAClosedShopOnlySaysSo() throws Exception {
        int before = inCart("103");
        // The third card, product 103, belongs to a closed shop.
        card(2).findViewById(R.id.iv_fast_cart_custom).performClick();
        // Waits for any toast to appear, because the closed-shop answer arrives asynchronously.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("店铺已打烊", ShadowToast.getTextOfLatestToast());
        // The cart count for 103 must be unchanged.
        assertEquals(before, inCart("103"));
    }
}
