/*
 * Binds recommend-area and reserve-area data onto inflated area layouts inside a ProductsActivity
 * and inspects the views that result. Area objects are built as JSON from the shared product
 * fixtures and then parsed with Gson, so they go through the same mapping as any other JSON. The
 * tests cover the title taken from the alias or a default, the layout manager and adapter chosen
 * by show type and cart flag, the fixed list height and the "more" link. They also check that an
 * area with nothing to show is hidden. A real ProductsActivity is used so that the intent started
 * by the more link can be read from its shadow.
 */
package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapter.ProductListAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ReserveArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recommend areas: header, product list by show type, the "more" link, and hiding when empty. */
@RunWith(RobolectricTestRunner.class)
public class AreaViewTest {

    private ProductsActivity activity;
    private View view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // Inflated without a parent; the same view is bound again in the hiding test.
        view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_product_area, null);
    }

    /**
     * Builds the area in JSON form with its key, alias, show type and one fixture product per id,
     * in order. With no ids the products array is empty rather than absent.
     */
    private Area area(String key, String alias, int showType, String... productIds) throws Exception {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("recommendArea", key);
        json.addProperty("alias", alias);
        json.addProperty("showType", showType);
        JsonArray products = new JsonArray();
        for (String id : productIds) {
            products.add(gson.toJsonTree(CartFixtures.product(id)));
        }
        json.add("products", products);
        // Parsing the tree, rather than calling setters, gives the same object Gson would build
        // from a response.
        return gson.fromJson(json, Area.class);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeAreaShowsAliasAGridAndOpensMore() throws Exception {
        // Show type 2 with three products and a fixed height, which the comment below works out as
        // two rows.
        new AreaView(false).setFixedHeight(true).bind(view, area("home_area_01", "当季鲜果", 2, "201", "202", "205"));

        assertEquals("当季鲜果", text(R.id.middle));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getAdapter() instanceof ProductListAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        // two rows of 267 dp
        assertEquals(534 * activity.getResources().getDisplayMetrics().density, list.getLayoutParams().height, 1);

        // The right header slot is the "more" link and passes the alias on as the title extra.
        view.findViewById(R.id.right).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("当季鲜果", started.getStringExtra("title"));
    }

    @Test
    public void cartAreaHasTheDefaultTitleAndAFooter() throws Exception {
        // A null alias in the cart area falls back to the default title 猜你喜欢.
        new AreaView(true).bind(view, area("shop_cart", null, 1, "201", "202"));

        assertEquals("猜你喜欢", text(R.id.middle));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(3, list.getAdapter().getItemCount());  // two products and the footer
    }

    /** The same view bound again with products (or reservable items) shows again. */
    @Test
    public void areaWithoutProductsIsHiddenUntilBoundWithSome() throws Exception {
        // No products at all: the area's root view is set to GONE.
        new AreaView(false).bind(view, area("home_area_panic", "秒杀", 2));
        assertEquals(View.GONE, view.getVisibility());
        // A new AreaView bound to the same view with one product makes it VISIBLE again, so the
        // hidden state does not stick to the view.
        new AreaView(false).bind(view, area("home_area_panic", "秒杀", 2, "204"));
        assertEquals(View.VISIBLE, view.getVisibility());

        View reserve = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_reserve_area, null);
        // One ReserveAreaView instance is bound twice to the same view, first with an empty result
        // list and then with one entry.
        ReserveAreaView reserveArea = new ReserveAreaView(activity);
        // Gson's fromJson(String) reads leniently, which accepts the unquoted names and single
        // quotes used here.
        reserveArea.bind(reserve, new Gson().fromJson("{name: 'newArea', result: {newAreaResults: []}}", ReserveArea.class));
        assertEquals(View.GONE, reserve.getVisibility());
        reserveArea.bind(reserve, new Gson().fromJson("{name: 'newArea', result: {newAreaResults: [{name: '精致洗剪吹'}]}}", ReserveArea.class));
        assertEquals(View.VISIBLE, reserve.getVisibility());
    }
}
