package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.adapter.MultiItemAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.MallSearchHistory;
import com.ixdelin.mobile.module.common.activities.WebActivity;
import com.ixdelin.mobile.module.common.models.MultiplyItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that show products through ProductItemRenderer / ProductPurchaseDialog (cart,
 * issue 10): they compile once those do.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    private static List<String> titles(RecyclerView list) {
        CatalogServer.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // ProductItemRenderer shows a plain product in the card's custom layout, a promotion in the old one
            View custom = list.getChildAt(i).findViewById(BusinessResources.id.layout_custom);
            TextView title = (TextView) list.getChildAt(i).findViewById(custom != null && custom.getVisibility() == View.VISIBLE
                    ? BusinessResources.id.product_title_custom : BusinessResources.id.product_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static RecyclerView productList(ProductsActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("childFragment").getView();
    }

    @Test
    public void aShopCategoryWithSubCategoriesOpensThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class)
                .putExtra("intent_key_mall_id", "shop-a");
        ShopTypeActivity shopType = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get();
        final RecyclerView types = (RecyclerView) shopType.findViewById(BusinessResources.id.recycler_view);
        CatalogServer.await(() -> types.getAdapter().getItemCount() == 2);
        CatalogServer.layout(types);
        types.getChildAt(0).findViewById(BusinessResources.id.business_shop_category).performClick();
        Intent sub = shadowOf(shopType).getNextStartedActivity();
        assertEquals(ShopTypeActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("shop-a", sub.getStringExtra("intent_key_mall_id"));
        assertEquals("101", sub.getStringExtra("intent_key_category_id"));
        assertEquals("当季水果", sub.getStringExtra("intent_key_category_name"));
    }

    @Test
    public void aShopSubCategoryOpensItsProductsAndASortReordersThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class)
                .putExtra("intent_key_mall_id", "shop-a")
                .putExtra("intent_key_category_id", "101")
                .putExtra("intent_key_category_name", "当季水果");
        ShopTypeActivity shopType = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get();
        final RecyclerView types = (RecyclerView) shopType.findViewById(BusinessResources.id.recycler_view);
        CatalogServer.await(() -> types.getAdapter().getItemCount() == 2);
        CatalogServer.layout(types);
        assertEquals("草莓", CatalogServer.text(types.getChildAt(1).findViewById(BusinessResources.id.business_shop_category)));
        types.getChildAt(1).findViewById(BusinessResources.id.business_shop_category).performClick();
        Intent products = shadowOf(shopType).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(104, products.getIntExtra("id", 0));
        assertEquals("shop-a", products.getStringExtra("shop_id"));
        assertTrue(products.getBooleanExtra("from_shop", false));

        // the top category holds its sub-categories' products
        Intent top = new Intent(products).putExtra("id", 101).putExtra("title", "当季水果");
        ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class, top).setup().visible().get();
        final RecyclerView list = productList(activity);
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒]", titles(list).toString());

        RecyclerView sorts = (RecyclerView) activity.findViewById(BusinessResources.id.sort_list);
        CatalogServer.layout(sorts);
        sorts.getChildAt(2).performClick();
        CatalogServer.await(() -> titles(list).toString().equals("[烟台苹果 礼盒, 红富士苹果 5斤]"));
    }

    @Test
    public void subCategoryAndBrandScreensShowTheirProducts() throws Exception {
        Intent second = new Intent(RuntimeEnvironment.getApplication(), SecondCategoryActivity.class)
                .putExtra("id", 21).putExtra("title", "饼干");
        SecondCategoryActivity grid = Robolectric.buildActivity(SecondCategoryActivity.class, second).setup().visible().get();
        final RecyclerView gridList = productList(grid);
        CatalogServer.await(() -> gridList.getAdapter().getItemCount() == 4);
        assertEquals("[黄油曲奇饼干, 苏打饼干, 巧克力威化, 海苔薄脆]", titles(gridList).toString());
        gridList.getChildAt(1).performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("505", detail.getStringExtra("id"));
        assertEquals("苏打饼干", Backend.event(server.server, "ViewProduct", "productId", "505").get("productName").getAsString());

        Intent brand = new Intent(RuntimeEnvironment.getApplication(), BrandProductListActivity.class)
                .putExtra("id", "brand-sun").putExtra("title", "阳光");
        BrandProductListActivity brandScreen = Robolectric.buildActivity(BrandProductListActivity.class, brand).setup().visible().get();
        final RecyclerView brandList = productList(brandScreen);
        CatalogServer.await(() -> brandList.getAdapter().getItemCount() == 2);
        assertEquals("[赣南脐橙 10斤, 茉莉花茶饮料]", titles(brandList).toString());
    }

    @Test
    public void searchShowsMatchesOrANothingFoundRowThenTheRecommendationArea() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(BusinessResources.id.recycler_view);
        TextView input = (TextView) activity.findViewById(BusinessResources.id.search_input);

        input.setText("饼干");
        activity.findViewById(BusinessResources.id.search_button).performClick();
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[黄油曲奇饼干, 苏打饼干]", titles(list).subList(0, 2).toString());
        assertEquals("饼干", MallSearchHistory.getHistory(activity).get(0));
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("504", detail.getStringExtra("id"));

        // a keyword nothing matches: the hint row and the area, no products
        input.setText("榴莲");
        activity.findViewById(BusinessResources.id.search_button).performClick();
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 2);
        CatalogServer.layout(list);
        assertEquals(activity.getString(BusinessResources.string.activity_search_empty),
                CatalogServer.text(list.getChildAt(0).findViewById(BusinessResources.id.tv_text)));
        assertEquals(1, ((android.view.ViewGroup) list.getChildAt(1).findViewById(BusinessResources.id.ll_foot_view)).getChildCount());
    }

    @Test
    public void aCategoryPageMixesBannersSubCategoriesHeadersAndProducts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        List<MultiplyItem> rows = CatalogServer.fetch((CatalogServer.Request<List<MultiplyItem>>) callback ->
                BusinessApi.getInstance().getCategoryPage(2, callback));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MultiItemAdapter(activity, rows));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(BusinessResources.id.head_indicator_layout).getVisibility());
        RecyclerView grid = (RecyclerView) list.getChildAt(1).findViewById(BusinessResources.id.recycler_view);
        CatalogServer.layout(grid);
        assertEquals("茶饮", CatalogServer.text(grid.getChildAt(1).findViewById(BusinessResources.id.category_name)));
        // 饼干 has four products: its header offers "more" and three of them follow
        View header = list.getChildAt(2);
        assertEquals("饼干", CatalogServer.text(header.findViewById(BusinessResources.id.head_name)));
        assertEquals(View.VISIBLE, header.findViewById(BusinessResources.id.head_more).getVisibility());
        assertEquals("[黄油曲奇饼干, 苏打饼干, 巧克力威化, 茉莉花茶饮料, 每日坚果]", titles(list).toString());
        assertEquals(View.GONE, list.getChildAt(7).findViewById(BusinessResources.id.head_more).getVisibility());
        assertEquals(activity.getString(BusinessResources.string.load_more_end_text_product),
                CatalogServer.text(list.getChildAt(13).findViewById(BusinessResources.id.load_more_footer)));

        header.findViewById(BusinessResources.id.head_more).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.store.example/mall/platform/category/21", web.getStringExtra(WebActivity.EXTRA_URL));
    }
}
