/*
 * Renders seeded products onto the two-column product card through ProductItemRenderer and checks
 * which card layout shows, its texts, its countdowns and its click targets. Each bind inflates a
 * fresh card, wraps it in a ProductViewHolder and creates a new renderer over an empty
 * ProductListAdapter. That renderer is kept in a field, so a test can bind the same holder again
 * as a list would. The changed helper derives variants of a fixture product by overwriting JSON
 * fields, which lets timers be set relative to now. Countdown tests advance the paused main
 * looper's clock and then bind again. The fast cart test runs the local BackendServer, because
 * adding to the cart loads the product from it.
 */
package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.R;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Product cards: the custom card, the flash-sale card with its countdown, and the fast cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductItemRendererTest {

    private ProductsActivity activity;
    private ProductItemRenderer renderer;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before each activity is built, so the cart storage starts empty in
        // every test.
        CartFixtures.resetSingletons();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
    }

    private ProductItemRenderer.ProductViewHolder bind(Product product, boolean fastCart) {
        // The parent only supplies layout params; with attach set to false the card stays
        // detached.
        View card = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_product_two, new FrameLayout(activity), false);
        ProductItemRenderer.ProductViewHolder holder = new ProductItemRenderer.ProductViewHolder(card);
        // A column count of 2, matching the two-column card layout inflated above.
        renderer = new ProductItemRenderer(activity, new ProductListAdapter(activity, new ArrayList<Product>(), 2), fastCart);
        renderer.setImageSize(160);
        renderer.bindItem(holder, product);
        return holder;
    }

    private String text(ProductItemRenderer.ProductViewHolder holder, int id) {
        return ((TextView) holder.rootView.findViewById(id)).getText().toString();
    }

    /** A seeded product with some fields changed: field, value, field, value... */
    private Product changed(String id, Object... fieldsAndValues) throws Exception {
        // Values are passed through Gson's toJsonTree, so longs become JSON numbers and ints stay
        // ints. The arguments must come in pairs, because an odd count reads past the end at i +
        // 1.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(CartFixtures.product(id)).getAsJsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            json.add((String) fieldsAndValues[i], gson.toJsonTree(fieldsAndValues[i + 1]));
        }
        return gson.fromJson(json, Product.class);
    }

    @Test
    public void customCardShowsTheProductAndOpensItsDetail() throws Exception {
        // Product 201 binds to the custom layout, and the old layout is hidden.
        ProductItemRenderer.ProductViewHolder holder = bind(CartFixtures.product("201"), false);

        assertEquals(View.VISIBLE, holder.rootView.findViewById(R.id.layout_custom).getVisibility());
        assertEquals(View.GONE, holder.rootView.findViewById(R.id.layout_old).getVisibility());
        assertTrue(text(holder, R.id.product_title_custom).contains("番茄"));
        assertEquals("热卖", text(holder, R.id.product_label_custom));

        holder.rootView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("201", started.getStringExtra("id"));
    }

    @Test
    public void flashSaleEndingTodayCountsDown() throws Exception {
        // An end one hour ahead gets the 距结束 label and the live countdown.
        ProductItemRenderer.ProductViewHolder holder = bind(changed("204", "panicEnd", System.currentTimeMillis() + 3600000), false);

        assertEquals(View.VISIBLE, holder.rootView.findViewById(R.id.layout_old).getVisibility());
        // The panic price 9900 cents shows as ¥99.00, with the 限购 tag.
        assertEquals("¥99.00", text(holder, R.id.product_price));
        assertEquals("限购", text(holder, R.id.limit_buy));
        assertEquals("距结束", text(holder, R.id.timer_label));
        assertEquals(View.VISIBLE, holder.rootView.findViewById(R.id.timer_countdown).getVisibility());
    }

    @Test
    public void flashSaleEndingLaterShowsTheDays() throws Exception {
        // An end just over two days ahead is labelled 3 days, so a partial day counts up; the live
        // countdown is hidden.
        ProductItemRenderer.ProductViewHolder holder = bind(changed("204", "panicEnd", System.currentTimeMillis() + 2 * 86400000L + 1000), false);

        assertEquals("距结束还有 3 天", text(holder, R.id.timer_label));
        assertEquals(View.GONE, holder.rootView.findViewById(R.id.timer_countdown).getVisibility());
    }

    /** Counted down to, a sign-up's start shows the sign-up open and a group's start the group started (on the list's rebind). */
    @Test
    public void countdownsToASignUpOrAGroupEndInTheirOpenState() throws Exception {
        long now = System.currentTimeMillis();
        // panicType 3 with sign-up opening in one minute and closing in an hour.
        Product signUp = changed("204", "panicType", 3, "panicSignUpBegin", now + 60000, "panicSignUpEnd", now + 3600000);
        ProductItemRenderer.ProductViewHolder holder = bind(signUp, false);
        assertEquals("距报名开始", text(holder, R.id.timer_label));
        // 61 simulated seconds pass the sign-up start, and the holder is then bound again as the
        // list would do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        renderer.bindItem(holder, signUp);
        assertEquals("已有 0 人报名", text(holder, R.id.timer_label));

        // A group promotion (promotionType 1) with serverTime now and the group starting in one
        // minute.
        Product group = changed("204", "promotionType", 1, "serverTime", now, "groupBegin", now + 60000, "groupEnd", now + 3600000);
        holder = bind(group, false);
        assertEquals("距拼团开始", text(holder, R.id.timer_label));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        renderer.bindItem(holder, group);
        // Once the group has started, the group layout shows and the timer layout is gone.
        assertEquals(View.VISIBLE, holder.rootView.findViewById(R.id.group_layout).getVisibility());
        assertEquals(View.GONE, holder.rootView.findViewById(R.id.timer_layout).getVisibility());
    }

    /** A card that showed an open sign-up, bound again to a flash sale: its buy button opens the flash sale. */
    @Test
    public void aReboundCardsBuyButtonOpensItsOwnProduct() throws Exception {
        long now = System.currentTimeMillis();
        // First bound to an open sign-up under id 207, then bound again to the 204 flash sale. The
        // buy button must open the product of the latest bind.
        ProductItemRenderer.ProductViewHolder holder = bind(changed("204", "id", "207", "panicType", 3, "panicSignUpEnd", now + 3600000), false);
        renderer.bindItem(holder, CartFixtures.product("204"));
        assertEquals("去抢购", text(holder, R.id.panic_attend));
        holder.rootView.findViewById(R.id.panic_attend).performClick();
        assertEquals("204", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void fastCartLoadsTheProductAndAddsIt() throws Exception {
        // Stopped in finally, so the server is shut down even when an assertion fails.
        BackendServer server = CartFixtures.startBackend();
        try {
            bind(CartFixtures.product("202"), true).rootView.findViewById(R.id.iv_fast_cart_custom).performClick();
            // The fast cart loads the product asynchronously, so the test polls until the cart
            // holds one line.
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return CartStorage.getInstance(activity).getItems().size() == 1;
                }
            });
            assertEquals("202", CartStorage.getInstance(activity).getItems().get(0).getId());

            // Product 206's shop is closed: the toast appears and the cart keeps its single line
            // from 202.
            bind(CartFixtures.product("206"), true).rootView.findViewById(R.id.iv_fast_cart_custom).performClick();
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
