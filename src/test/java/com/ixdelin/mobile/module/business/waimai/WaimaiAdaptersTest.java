package com.ixdelin.mobile.module.business.waimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The delivery (waimai) shop page's lists: products with quick buy, headers, categories, types, cart popup. */
@RunWith(RobolectricTestRunner.class)
public class WaimaiAdaptersTest {

    private ProductsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        CartFixtures.resetSingletons();
        activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    private void show(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private List<WaimaiProductCategory> categories() {
        return new Gson().fromJson("[{\"name\":\"蔬菜\"},{\"name\":\"饮品\"}]", new TypeToken<List<WaimaiProductCategory>>() { }.getType());
    }

    @Test
    public void productRowsShowPriceAndQuickBuyAddsToTheCart() throws Exception {
        show(new WaimaiProductAdapter(Arrays.asList(CartFixtures.product("202"), CartFixtures.product("204")), categories(), false));
        assertEquals("¥8.00", text(0, BusinessResources.id.product_price));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(BusinessResources.id.limit_buy).getVisibility());
        assertEquals("¥99.00", text(1, BusinessResources.id.product_price));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(BusinessResources.id.limit_buy).getVisibility());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("202", detail.getStringExtra("id"));

        BackendServer server = CartFixtures.startBackend();
        try {
            list.getChildAt(0).findViewById(BusinessResources.id.iv_fast_cart).performClick();
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return CartStorage.getInstance(activity).getItems().size() == 1;
                }
            });
            assertEquals("202", CartStorage.getInstance(activity).getItems().get(0).getId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void closedShopListDisablesQuickBuy() throws Exception {
        show(new WaimaiProductAdapter(Arrays.asList(CartFixtures.product("206")), categories(), true));
        assertFalse(list.getChildAt(0).findViewById(BusinessResources.id.iv_fast_cart).isEnabled());
    }

    @Test
    public void stickyHeadersNameTheProductsCategory() throws Exception {
        List<Product> products = new Gson().fromJson("[{\"id\":\"1\",\"headIndex\":0},{\"id\":\"2\",\"headIndex\":1}]", new TypeToken<List<Product>>() { }.getType());
        WaimaiHeaderAdapter headers = new WaimaiHeaderAdapter(activity, products, categories());
        RecyclerView.ViewHolder holder = headers.onCreateHeaderViewHolder(new FrameLayout(activity));
        headers.onBindViewHolder(holder, 1);

        assertEquals(1, headers.getHeaderId(1));
        assertEquals("饮品", ((TextView) holder.itemView.findViewById(BusinessResources.id.head_name)).getText().toString());
    }

    @Test
    public void categorySideListReportsTapsAndHighlightsTheSelection() {
        final int[] tapped = {-1};
        WaimaiCategoryAdapter adapter = new WaimaiCategoryAdapter(categories(), activity);
        adapter.setOnCategoryClickListener(new WaimaiCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
                tapped[0] = position;
            }
        });
        adapter.setSelectedIndex(1);
        show(adapter);

        list.getChildAt(0).performClick();
        assertEquals(0, tapped[0]);
        TextView selected = (TextView) list.getChildAt(1).findViewById(BusinessResources.id.waimai_product_category_name);
        assertEquals(Typeface.BOLD, selected.getTypeface().getStyle());
    }

    @Test
    public void typeListSelectsTheTappedType() {
        final int[] tapped = {-1};
        List<ProductType> types = new Gson().fromJson("[{\"title\":\"全部\"},{\"title\":\"热销\"}]", new TypeToken<List<ProductType>>() { }.getType());
        ProductTypeAdapter adapter = new ProductTypeAdapter(types, activity);
        adapter.setOnItemClickListener(new ProductTypeAdapter.OnProductTypeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped[0] = position;
            }
        });
        show(adapter);

        list.getChildAt(1).performClick();
        layout();
        assertEquals(1, tapped[0]);
        TextView second = (TextView) list.getChildAt(1).findViewById(BusinessResources.id.waimai_product_category_name);
        TextView first = (TextView) list.getChildAt(0).findViewById(BusinessResources.id.waimai_product_category_name);
        assertEquals(Typeface.BOLD, second.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, first.getTypeface() == null ? Typeface.NORMAL : first.getTypeface().getStyle());
    }

    @Test
    public void cartPopupStepsCountsRemovesBelowMinimumAndShowsFees() {
        CartStorage storage = CartStorage.getInstance(activity);
        ProductData tomato = CartFixtures.line("201", null, 2, "s1");
        tomato.setMinBuyNumber(2);
        tomato.setAddNumber(2);
        tomato.setStockControl(1);
        tomato.setStock(4);
        tomato.setAdditionalFee(100);
        ProductData milk = CartFixtures.line("202", null, 1, "s1");
        storage.addItem(tomato);
        storage.addItem(milk);
        final int[] changes = {0};
        WaimaiCartAdapter adapter = new WaimaiCartAdapter(activity, new ArrayList<>(storage.getItems()));
        adapter.setListener(new WaimaiCartAdapter.CartChangeListener() {
            @Override
            public void onCartChanged() {
                changes[0]++;
            }
        });
        show(adapter);
        assertEquals(3, adapter.getItemCount());
        assertEquals("¥2.00", text(2, BusinessResources.id.product_price));  // additional fee 100 × 2

        list.getChildAt(0).findViewById(BusinessResources.id.add_btn).performClick();
        layout();
        assertEquals("4", text(0, BusinessResources.id.product_count));
        list.getChildAt(0).findViewById(BusinessResources.id.add_btn).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(BusinessResources.id.minus_btn).performClick();
        layout();
        assertEquals(2, changes[0]);
        assertEquals(1, storage.getItems().size());
        assertEquals(4, storage.getItems().get(0).getCount());
        assertEquals(2, adapter.getItemCount());
    }
}
