/*
 * Exercises the catalogue screens under Robolectric against the CatalogServer rule: the shop's
 * category screen, the product lists, the all-categories page, the sub-category grid, the brand
 * list, search, and two search adapters. A test starts one screen, waits on a list's adapter
 * count, reads product titles through titles(), then taps a row or banner. It takes the started
 * intent from the shadow and often builds the next screen from that same intent, so each step
 * feeds the next. allCategories() stores its controller in the categories field, which the
 * banner-timer test passes to Backend to close the page. started() polls because some links reach
 * the server before starting anything.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.adapter.AreaProductAdapter;
import com.ixdelin.mobile.module.business.adapter.BaseProductAdapter;
import com.ixdelin.mobile.module.business.adapter.ReserveListAdapter;
import com.ixdelin.mobile.module.business.cart.CartStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The catalogue's screens: a shop's categories and their products; all categories with a category's
 * page, the sub-category grid, a category by sub-category and a brand (through the page's links);
 * search from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * A new server for each test; the banner-less test edits its data before opening any screen,
     * so the page loads the edited data.
     */
    @Rule
    public final CatalogServer server = new CatalogServer();

    /**
     * Returns the shown title of each laid-out row in order; rows with no title view, such as
     * headers and footers, are skipped, so only product titles are collected.
     */
    private static List<String> titles(RecyclerView list) {
        CatalogServer.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // ProductItemRenderer shows a plain product in the card's custom layout, a promotion in the old one
            View custom = list.getChildAt(i).findViewById(R.id.layout_custom);
            // Takes the custom title only when the custom layout exists and is visible; otherwise
            // it takes product_title, which is null on rows that are not products.
            TextView title = (TextView) list.getChildAt(i).findViewById(custom != null && custom.getVisibility() == View.VISIBLE
                    ? R.id.product_title_custom : R.id.product_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * The products sit in a fragment tagged childFragment whose root view is the RecyclerView;
     * SecondCategoryActivity and BrandProductListActivity are passed here too, so they are
     * ProductsActivity subclasses.
     */
    private static RecyclerView productList(ProductsActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("childFragment").getView();
    }

    @Test
    public void aShopSubCategoryOpensItsProductsAndASortReordersThem() throws Exception {
        // Opens the shop's category 101 directly with its shop id and name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class)
                .putExtra("intent_key_mall_id", "s1")
                .putExtra("intent_key_category_id", "101")
                .putExtra("intent_key_category_name", "当季水果");
        ShopTypeActivity shopType = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get();
        final RecyclerView types = (RecyclerView) shopType.findViewById(R.id.recycler_view);
        // Category 101 has two sub-categories, and row 1 is 草莓.
        CatalogServer.await(() -> types.getAdapter().getItemCount() == 2);
        CatalogServer.layout(types);
        assertEquals("草莓", CatalogServer.text(types.getChildAt(1).findViewById(R.id.business_shop_category)));
        types.getChildAt(1).findViewById(R.id.business_shop_category).performClick();
        Intent products = shadowOf(shopType).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        // The tap passes the sub-category id 104 as an int extra, together with the shop id and
        // the from_shop flag.
        assertEquals(104, products.getIntExtra("id", 0));
        assertEquals("s1", products.getStringExtra("shop_id"));
        assertTrue(products.getBooleanExtra("from_shop", false));

        // the top category holds its sub-categories' products
        Intent top = new Intent(products).putExtra("id", 101).putExtra("title", "当季水果");
        // Copies the started intent so the shop extras carry over, and changes only id and title
        // to the top category 101.
        ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class, top).setup().visible().get();
        final RecyclerView list = productList(activity);
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒]", titles(list).toString());

        RecyclerView sorts = (RecyclerView) activity.findViewById(R.id.sort_list);
        CatalogServer.layout(sorts);
        // The sort bar's third entry swaps the two products here; the new order arrives
        // asynchronously, so the test polls titles() until it matches.
        sorts.getChildAt(2).performClick();
        CatalogServer.await(() -> titles(list).toString().equals("[烟台苹果 礼盒, 红富士苹果 5斤]"));
    }

    /**
     * Finds a row by adapter position rather than by child index, because the page mixes banner,
     * grid and header rows with product rows.
     */
    private static View row(RecyclerView list, int position) {
        CatalogServer.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen a link or tap started (a category link first asks the server for the level). */
    private static Intent started(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the polled intent out, since a lambda may only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // Each poll consumes the next started intent, so the first one that is not null is kept
        // and returned.
        CatalogServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Set by allCategories() and kept so a test can close the page through its controller.
     */
    private ActivityController<ProductAllTypeActivity> categories;

    /** The category page of ProductAllTypeActivity, as the index's quick entry "水果" opens it. */
    private ProductAllTypeActivity allCategories() throws Exception {
        // The title extra becomes the screen title, as the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAllTypeActivity.class).putExtra("title", "水果");
        categories = Robolectric.buildActivity(ProductAllTypeActivity.class, intent).setup().visible();
        final ProductAllTypeActivity activity = categories.get();
        final RecyclerView page = (RecyclerView) activity.findViewById(R.id.category_page);
        // The first category's page holds ten items once loaded; the other tests compare against
        // this count after switching categories.
        CatalogServer.await(() -> page.getAdapter().getItemCount() == 10);
        return activity;
    }

    private static RecyclerView page(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.category_page);
    }

    @Test
    public void allCategoriesShowTheChosenOnesPageAndItsProductsAndMoreOpen() throws Exception {
        ProductAllTypeActivity activity = allCategories();
        assertEquals("水果", activity.getTitle().toString());
        RecyclerView first = (RecyclerView) activity.findViewById(R.id.first_category_list);
        CatalogServer.layout(first);
        // Three first-level categories are in the side list; child 1 is 零食饮料, used below.
        assertEquals(3, first.getChildCount());
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒, 赣南脐橙 10斤]", titles(page(activity)).toString());
        // Rows 0 and 1 hold the banners and the sub-category grid, so product 502, second in
        // titles, sits at adapter position 4.
        row(page(activity), 4).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("id"));
        // The tap also records a ViewProduct event on the server; Backend.event finds it by
        // productId and the test checks the name it carries.
        assertEquals("烟台苹果 礼盒", Backend.event(server.server, "ViewProduct", "productId", "502").get("productName").getAsString());

        // 零食饮料: 饼干 has four products, its header offers "more": the sub-category's grid
        first.getChildAt(1).performClick();
        // Switching to the second first-level category reloads the page with 14 items.
        CatalogServer.await(() -> page(activity).getAdapter().getItemCount() == 14);
        // Row 2 is a sub-category header on the new page.
        View header = row(page(activity), 2);
        assertEquals("饼干", CatalogServer.text(header.findViewById(R.id.head_name)));
        header.findViewById(R.id.head_more).performClick();
        // The grid screen is for sub-category 21.
        Intent grid = started(activity);
        assertEquals(SecondCategoryActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(21, grid.getIntExtra("id", 0));
    }

    @Test
    public void aSubCategoryOpensItsGridWhoseQuickBuyFillsTheCart() throws Exception {
        // This test adds to the cart, so it resets the singletons first.
        CartFixtures.resetSingletons();
        ProductAllTypeActivity activity = allCategories();
        // Row 1 of the page holds a nested RecyclerView of sub-category tiles; tile 0 is the one
        // whose grid holds the two apple products.
        RecyclerView grid = (RecyclerView) row(page(activity), 1).findViewById(R.id.recycler_view);
        CatalogServer.layout(grid);
        grid.getChildAt(0).performClick();
        Intent apples = started(activity);
        assertEquals(SecondCategoryActivity.class.getName(), apples.getComponent().getClassName());

        // Builds the grid screen from the started intent, as a real launch would.
        SecondCategoryActivity screen = Robolectric.buildActivity(SecondCategoryActivity.class, apples).setup().visible().get();
        final RecyclerView products = productList(screen);
        CatalogServer.await(() -> products.getAdapter().getItemCount() == 2);
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒]", titles(products).toString());
        // The quick-buy icon on row 0 adds product 501; the add finishes asynchronously, hence the
        // wait on the cart size.
        products.getChildAt(0).findViewById(R.id.iv_fast_cart).performClick();
        CatalogServer.await(() -> CartStorage.getInstance(screen).getItems().size() == 1);
        assertEquals("501", CartStorage.getInstance(screen).getItems().get(0).getId());
        // The screen's cart badge shows the stored count of 1.
        assertEquals("1", CatalogServer.text(screen.findViewById(R.id.cart_count)));
    }

    /** A tap on the category page's banner pager at the given page. */
    private static void tapBanner(RecyclerView page, int index) {
        // Jumps the pager to the page without animation, then sends a down and an up 50 ms apart
        // at the same point, so the pager sees a tap and not a swipe.
        ViewPager pager = (ViewPager) row(page, 0).findViewById(R.id.head_view_pager);
        pager.setCurrentItem(index, false);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idles the main looper so the click posted from the touch handling runs before the caller
        // looks for a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void bannersOpenTheCategoryBySubCategoryAndTheBrand() throws Exception {
        ProductAllTypeActivity activity = allCategories();
        tapBanner(page(activity), 0);
        Intent category = started(activity);
        assertEquals(ProductsActivity.class.getName(), category.getComponent().getClassName());
        // Banner 0 links to the top category 1, whose ProductsActivity groups three products by
        // sub-category.
        assertEquals(1, category.getIntExtra("id", 0));
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, category).setup().visible().get();
        final RecyclerView list = productList(products);
        // Both must hold before reading: the three products and the single header decoration.
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 3 && list.getItemDecorationCount() == 1);
        assertEquals("生鲜全部商品", products.getTitle().toString());
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒, 赣南脐橙 10斤]", titles(list).toString());
        // a header (苹果, 柑橘) above the first product of each sub-category
        int[] tops = new int[3];
        // Reads the top offset the decoration reserves above each of the first three rows.
        for (int i = 0; i < 3; i++) {
            Rect offsets = new Rect();
            list.getItemDecorationAt(0).getItemOffsets(offsets, list.getChildAt(i), list, new RecyclerView.State());
            tops[i] = offsets.top;
        }
        // Rows 0 and 2 each start a sub-category and get the same header height, while row 1
        // continues the first sub-category and gets none.
        assertTrue(tops[0] > 0);
        assertEquals(0, tops[1]);
        assertEquals(tops[0], tops[2]);

        // Banner 1 opens a brand list, titled with the brand's name.
        tapBanner(page(activity), 1);
        Intent brand = started(activity);
        assertEquals(BrandProductListActivity.class.getName(), brand.getComponent().getClassName());
        BrandProductListActivity brandScreen = Robolectric.buildActivity(BrandProductListActivity.class, brand).setup().visible().get();
        final RecyclerView brandList = productList(brandScreen);
        CatalogServer.await(() -> brandList.getAdapter().getItemCount() == 2);
        assertEquals("阳光品牌", brandScreen.getTitle().toString());
        assertEquals("[赣南脐橙 10斤, 茉莉花茶饮料]", titles(brandList).toString());
    }

    /**
     * The banner shown is the one a tap opens, also after a swipe, another category's page and
     * back; closing the page stops the banners' turning.
     */
    @Test
    public void theShownBannerOpensAndClosingThePageStopsTheBanners() throws Exception {
        // Records the timer threads alive before the page opens, so the later check only concerns
        // threads this page started.
        Set<Thread> before = Backend.timerThreads();
        ProductAllTypeActivity activity = allCategories();
        ((ViewPager) row(page(activity), 0).findViewById(R.id.head_view_pager)).setCurrentItem(1, false);
        // After banner 1 has been shown, the test moves to another category and back, and then
        // banner 0 must still open its own category.
        RecyclerView first = (RecyclerView) activity.findViewById(R.id.first_category_list);
        CatalogServer.layout(first);
        first.getChildAt(1).performClick();
        CatalogServer.await(() -> page(activity).getAdapter().getItemCount() == 14);
        first.getChildAt(0).performClick();
        CatalogServer.await(() -> page(activity).getAdapter().getItemCount() == 10);
        tapBanner(page(activity), 0);
        assertEquals(ProductsActivity.class.getName(), started(activity).getComponent().getClassName());
        // Closing the page through its controller must end the timer threads it started.
        Backend.assertClosingEndsItsTimers(before, categories);
    }

    /** A category with no banners shows its page; a tap on the empty banner row does nothing. */
    @Test
    public void aPageWithoutBannersShowsAndItsBannerRowDoesNothing() throws Exception {
        // Empties the first category's banners in the server data before the page loads, and the
        // page must still show its products.
        server.server.list("catalogCategories").get(0).getAsJsonObject().add("banners", new JsonArray());
        ProductAllTypeActivity activity = allCategories();
        assertEquals("[红富士苹果 5斤, 烟台苹果 礼盒, 赣南脐橙 10斤]", titles(page(activity)).toString());
        tapBanner(page(activity), 0);
        // With no banners, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The sub-categories came before the list's first layout: their header is drawn across the list, not 0 wide. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHeaderMadeBeforeTheListsFirstLayoutShows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class).putExtra("id", 1);
        // Created without visible(), so the list gets its data and header decoration before it is
        // attached and laid out.
        ActivityController<ProductsActivity> controller = Robolectric.buildActivity(ProductsActivity.class, intent).create().start().resume();
        final RecyclerView list = productList(controller.get());
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 3 && list.getItemDecorationCount() == 1);
        // Only now does the window attach and the list get its width.
        controller.visible();
        CatalogServer.layout(list);
        // Native graphics mode makes the draw produce real pixels; the bitmap is 480 pixels wide
        // and 4000 tall, so the list's top strip is covered.
        Bitmap drawn = Bitmap.createBitmap(480, 4000, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        int inked = 0;
        // Counts pixels that are not transparent in the strip above the first product, where the
        // header is drawn; a header measured 0 wide would leave the strip blank.
        for (int y = 0; y < list.getChildAt(0).getTop(); y++) {
            for (int x = 0; x < 480; x++) {
                inked += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(inked > 0);
    }

    /** The search lists (products, reservable items) given no list yet show their area footer alone. */
    @Test
    public void searchListsGivenNoListShowTheFooterAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both adapters get null lists, and each must still lay out exactly one row, the area
        // footer.
        for (BaseProductAdapter adapter : new BaseProductAdapter[]{new AreaProductAdapter(activity, null, true), new ReserveListAdapter(activity, null)}) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            CatalogServer.layout(list);
            assertEquals(1, list.getChildCount());
            assertNotNull(list.getChildAt(0).findViewById(R.id.ll_foot_view));
        }
    }

    @Test
    public void searchOpensFromTheLauncherKeepsItsHistoryAndEndsWithTheArea() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's search menu item starts SearchActivity, and the test builds it from that
        // intent.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TextView input = (TextView) activity.findViewById(R.id.search_input);
        ViewGroup history = (ViewGroup) activity.findViewById(R.id.search_history);

        // Searches 饼干 and then 榴莲, so the history holds both, with the latest first.
        for (String keyword : new String[]{"饼干", "榴莲"}) {
            input.setText(keyword);
            activity.findViewById(R.id.search_button).performClick();
        }
        // nothing is durian: the hint row and the area
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(activity.getString(R.string.activity_search_empty),
                CatalogServer.text(row(list, 0).findViewById(R.id.tv_text)));
        // The footer row holds a single child view.
        assertEquals(1, ((ViewGroup) row(list, 1).findViewById(R.id.ll_foot_view)).getChildCount());
        assertEquals("榴莲", CatalogServer.text(history.getChildAt(0)));

        // Tapping the older history entry, 饼干, searches again: two biscuit products plus the
        // footer make three items.
        history.getChildAt(1).performClick();
        CatalogServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[黄油曲奇饼干, 苏打饼干]", titles(list).subList(0, 2).toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is product 504.
        assertEquals("504", detail.getStringExtra("id"));

        // the list/grid switch puts the results side by side, and search opens so next time
        TextView layoutSwitch = (TextView) activity.findViewById(R.id.search_layout_switch);
        assertEquals("网格", layoutSwitch.getText().toString());
        // In list mode row 1 starts at the left edge; after the switch it sits beside row 0, so
        // its left is positive.
        assertEquals(0, row(list, 1).getLeft());
        layoutSwitch.performClick();
        assertTrue(row(list, 1).getLeft() > 0);
        // A new SearchActivity built without an intent picks up the chosen layout, so its switch
        // now reads 列表.
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("列表", CatalogServer.text(next.findViewById(R.id.search_layout_switch)));

        // Clearing the history removes all of its views.
        activity.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, history.getChildCount());
    }
}
