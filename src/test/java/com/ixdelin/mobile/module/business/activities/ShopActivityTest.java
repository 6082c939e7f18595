/*
 * Runs the shop screens under Robolectric against a BackendServer that setUp starts and tearDown
 * stops for each test, after resetting singletons so the cart starts empty. Most tests begin at
 * MainActivity, wait for its shop list, tap a shop and build ShopActivity from the started intent.
 * The helpers lay views out at a fixed 480-pixel width and find rows by the text of a child view.
 * They poll through Backend.await until the asynchronous loads appear. The tests cover the
 * delivery menu and its cart popup against the start amount, voucher claims, shop categories and
 * banners, shop search, customer service, and loading a product or an unknown shop by id.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.activities.CustomerServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The shop page and the shop search, reached from the launcher, and the product screen by id. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Started for each test; the voucher test reads its data directly after a claim.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Resets shared singletons so the cart totals asserted below start from nothing.
        CartFixtures.resetSingletons();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so each test has its own server.
        server.stop();
    }

    /**
     * Condition for Backend.await that turns true once the view shows any text; the caller checks
     * the exact value afterwards.
     */
    private static Callable<Boolean> textIn(final TextView view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().length() > 0;
            }
        };
    }

    private static void layOut(View view) {
        // Measures and lays out at exactly 480 by 20000 pixels, tall enough that long lists lay
        // out many rows as children rather than a screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The child of a laid-out list whose view textId reads text, or null. */
    private static View child(ViewGroup list, int textId, String text) {
        // Lays the list out first so the current rows exist, then returns the first child whose
        // textId view is a TextView reading exactly text; contentEquals compares against the
        // CharSequence without converting it.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(textId);
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void awaitChild(final ViewGroup list, final int textId, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll calls child(), which lays the list out again, so rows loaded since
                // the last poll are seen.
                return child(list, textId, text) != null;
            }
        });
    }

    private static MainActivity launcher() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher is ready once its shop list shows the row for 老街面馆.
        awaitChild((RecyclerView) main.findViewById(R.id.recycler_view), R.id.mall_title, "老街面馆");
        return main;
    }

    /** From the launcher, a tap on the shop's row. */
    private static ShopActivity openShop(String name) throws Exception {
        MainActivity main = launcher();
        child((RecyclerView) main.findViewById(R.id.recycler_view), R.id.mall_title, name).performClick();
        // Builds ShopActivity from the intent the row tap started, so it gets the same extras a
        // real launch would.
        return Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void awaitText(final TextView view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(view.getText());
            }
        });
    }

    /** Picks the menu's category, then the product's quick-buy button. */
    private static void buy(RecyclerView categories, RecyclerView products, int category, String title) {
        // categories is laid out before the tap; the product must then be among the laid-out rows
        // of products, or child() returns null.
        layOut(categories);
        categories.getChildAt(category).performClick();
        child(products, R.id.product_title, title).findViewById(R.id.iv_fast_cart).performClick();
    }

    @Test
    public void deliveryMenuFillsTheCartPopupAgainstTheStartAmount() throws Exception {
        ShopActivity shop = openShop("鲜果小铺");
        RecyclerView categories = (RecyclerView) shop.findViewById(R.id.waimai_category_list);
        RecyclerView products = (RecyclerView) shop.findViewById(R.id.waimai_product_list);
        TextView total = (TextView) shop.findViewById(R.id.waimai_cart_total);
        TextView missing = (TextView) shop.findViewById(R.id.waimai_cart_missing);
        // Waits until the product list has loaded.
        awaitChild(products, R.id.product_title, "泰国山竹 2 斤");

        buy(categories, products, 1, "泰国山竹 2 斤");
        awaitText(total, "合计 ¥15.90");
        // One 泰国山竹 costs ¥15.90 and ¥4.10 is still missing, so the start amount is ¥15.90 + ¥4.10
        // = ¥20.00.
        assertEquals("还差 ¥4.10 起送", missing.getText().toString());
        // the quick-buy button rests a second after each purchase
        String[][] buys = {{"红富士苹果 5 斤装", "合计 ¥55.80"}, {"脆冬枣 1 斤", "合计 ¥85.70"}};
        for (String[] titleAndTotal : buys) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            buy(categories, products, 0, titleAndTotal[0]);
            // The totals add ¥55.80 − ¥15.90 = ¥39.90 for the apples and ¥85.70 − ¥55.80 = ¥29.90
            // for the dates.
            awaitText(total, titleAndTotal[1]);
        }
        // At ¥85.70 the start amount is met, so the missing line hides.
        assertEquals(View.GONE, missing.getVisibility());

        shop.findViewById(R.id.waimai_cart_bar).performClick();
        // The cart bar opens a dialog whose RecyclerView lists the cart's lines.
        RecyclerView popup = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        child(popup, R.id.product_title, "泰国山竹 2 斤").findViewById(R.id.add_btn).performClick();
        // A second 山竹 gives ¥85.70 + ¥15.90 = ¥101.60, and the total changes at once, with no
        // wait.
        assertEquals("合计 ¥101.60", total.getText().toString());
        child(popup, R.id.product_title, "红富士苹果 5 斤装").findViewById(R.id.minus_btn).performClick();
        child(popup, R.id.product_title, "脆冬枣 1 斤").findViewById(R.id.minus_btn).performClick();
        // Removing the single apples and the single dates drops their lines, leaving two 山竹 at
        // ¥31.80, still above ¥20.00.
        assertEquals(1, popup.getAdapter().getItemCount());
        assertEquals("合计 ¥31.80", total.getText().toString());
        assertEquals(View.GONE, missing.getVisibility());
        child(popup, R.id.product_title, "泰国山竹 2 斤").findViewById(R.id.minus_btn).performClick();
        // With one 山竹 left at ¥15.90 the cart is again ¥4.10 short, so the line shows again.
        assertEquals("还差 ¥4.10 起送", missing.getText().toString());
        assertEquals(View.VISIBLE, missing.getVisibility());

        // short of the start amount the checkout tells what is missing; reached, it goes on through the log-in
        pay();
        // Checking out below the start amount only shows the shortfall as a toast.
        assertEquals("还差 ¥4.10 起送", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.waimai_cart_bar).performClick();
        popup = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        child(popup, R.id.product_title, "泰国山竹 2 斤").findViewById(R.id.add_btn).performClick();
        // The added 山竹 brings the total back to ¥31.80; with no user signed in, checkout starts
        // the log-in screen.
        pay();
        assertEquals("ixdelin://module.account.login", shadowOf(shop).getNextStartedActivity().getDataString());
        OrderTestSupport.signIn(shop, "u1");
        // The popup is opened again because pay() presses the button of the latest dialog.
        shop.findViewById(R.id.waimai_cart_bar).performClick();
        pay();
        Intent order = shadowOf(shop).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        // The order confirmation lists a single product line.
        assertEquals(1, ((ListView) confirm.findViewById(R.id.order_products)).getAdapter().getCount());
    }

    /** The cart popup's checkout button. */
    private static void pay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work the click posted, such as a toast or a started screen, has
        // run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShopVoucherIsClaimedOnceASecondClaimIsRefused() throws Exception {
        // Signs in on the application before the shop opens, so the vouchers load for u1 and the
        // first claim goes through.
        OrderTestSupport.signIn(RuntimeEnvironment.getApplication(), "u1");
        ShopActivity shop = openShop("老街面馆");
        RecyclerView vouchers = (RecyclerView) shop.findViewById(R.id.shop_voucher_list);
        awaitChild(vouchers, R.id.voucher_btn, "点击领取");
        assertEquals("¥2", text(vouchers.getChildAt(0), R.id.voucher_value));
        // The contrast is checked on the unclaimed card and again on the claimed one.
        assertReadable(vouchers.getChildAt(0));

        child(vouchers, R.id.voucher_btn, "点击领取").performClick();
        awaitChild(vouchers, R.id.voucher_btn, "已领取");
        assertReadable(vouchers.getChildAt(0));
        // Tapping the claimed voucher asks the server again and is refused.
        child(vouchers, R.id.voucher_btn, "已领取").performClick();
        Backend.await(() -> "领取失败：该券已领取或已领完".equals(ShadowToast.getTextOfLatestToast()));
        // After the one successful claim and the refusal, the server's data holds 3 vouchers for
        // u1.
        assertEquals(3, server.data.getAsJsonObject("memberVouchers").getAsJsonArray("u1").size());
    }

    /** The voucher's value against its card's tint: a contrast of at least 3, as large text needs. */
    private static void assertReadable(View voucher) {
        int value = ((TextView) voucher.findViewById(R.id.voucher_value)).getCurrentTextColor();
        ColorFilter tint = voucher.findViewById(R.id.voucher_left_layout).getBackground().getColorFilter();
        // Compares the value's text colour with the colour of the PorterDuffColorFilter tinting
        // the card's left part; ColorUtils.calculateContrast gives the WCAG ratio, from 1 to 21.
        assertTrue(ColorUtils.calculateContrast(value, ((PorterDuffColorFilter) tint).getColor()) >= 3);
    }

    @Test
    public void aPlainShopShowsItsTypesOverProductTabsAndItsBannersOpenTheirLinks() throws Exception {
        ShopActivity shop = openShop("老街面馆");
        RecyclerView types = (RecyclerView) shop.findViewById(R.id.shop_type_list);
        awaitChild(types, R.id.type_title, "小吃");
        assertEquals("东城区王府井大街 12 号", text(shop.getWindow().getDecorView(), R.id.shop_address));

        // Tapping the type 小吃 moves the product pager to page 3, the page titled 小吃.
        child(types, R.id.type_title, "小吃").performClick();
        ViewPager tabs = (ViewPager) shop.findViewById(R.id.shop_product_pager);
        assertEquals(3, tabs.getCurrentItem());
        assertEquals("小吃", tabs.getAdapter().getPageTitle(3));

        ViewPager banners = (ViewPager) shop.findViewById(R.id.shop_banner_pager);
        // The banner pager needs a layout before its page views exist as children; page 0 links to
        // a category.
        layOut(banners);
        banners.getChildAt(0).performClick();
        Intent link = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), link.getComponent().getClassName());
        ProductsActivity category = Robolectric.buildActivity(ProductsActivity.class, link).setup().get();
        // The linked category's products show their titles in the custom layout, here 牛肉面套餐.
        awaitChild((ViewGroup) category.getSupportFragmentManager().findFragmentByTag("childFragment").getView(),
                R.id.product_title_custom, "牛肉面套餐");
    }

    @Test
    public void shopSearchKeepsItsHistoryAndAFoundShopOpens() throws Exception {
        MainActivity main = launcher();
        shadowOf(main).clickMenuItem(R.id.menu_shop_search);
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Each pair is a keyword and a shop that its results must show.
        String[][] searches = {{"鲜果", "鲜果小铺"}, {"面馆", "老街面馆"}};
        for (String[] keywordAndShop : searches) {
            ((EditText) search.findViewById(R.id.search_input)).setText(keywordAndShop[0]);
            search.findViewById(R.id.search_button).performClick();
            awaitChild(results, R.id.title, keywordAndShop[1]);
        }
        LinearLayout history = (LinearLayout) search.findViewById(R.id.shop_search_history);
        // Both keywords are kept in the history; only their presence is checked, not their order.
        assertEquals(2, history.getChildCount());
        assertTrue(Arrays.asList(((TextView) history.getChildAt(0)).getText().toString(), ((TextView) history.getChildAt(1)).getText().toString())
                .containsAll(Arrays.asList("鲜果", "面馆")));

        View found = child(results, R.id.title, "老街面馆");
        assertEquals("东城区王府井大街 12 号", text(found, R.id.tv_address));
        found.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        // The found 老街面馆 opens ShopActivity with its id s2.
        assertEquals("s2", opened.getStringExtra("id"));
    }

    @Test
    public void aTappedShopCategoryOpensItsSubCategoriesOrItsProducts() throws Exception {
        ShopActivity shop = openShop("鲜果小铺");
        final ViewPager pager = (ViewPager) shop.findViewById(R.id.shop_category_pager);
        // The category pager only becomes visible once the shop's categories have loaded.
        Backend.await(() -> pager.getVisibility() == View.VISIBLE);
        layOut(pager);
        GridView grid = (GridView) pager.getChildAt(0);
        assertEquals("当季水果", text(grid.getChildAt(0), R.id.title));
        // Page 0 is a GridView of category tiles; tile 0, 当季水果, has sub-categories, so it opens
        // ShopTypeActivity, which lists 草莓.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShopTypeActivity types = Robolectric.buildActivity(ShopTypeActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        awaitChild((RecyclerView) types.findViewById(R.id.recycler_view), R.id.business_shop_category, "草莓");

        // Tile 1 opens ProductsActivity for category 102 in shop s1 directly, the products case of
        // this test.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent products = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(102, products.getIntExtra("id", 0));
        assertEquals("s1", products.getStringExtra("shop_id"));
    }

    /** The shop's customer service: the hotline, then the agents; an agent opens the chat. */
    @Test
    public void customerServiceOpensFromTheShopAndAnAgentOpensTheChat() throws Exception {
        // Opened by the shop id s1 directly, without the launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(shop).clickMenuItem(R.id.menu_customer_service);
        CustomerServiceActivity services = Robolectric.buildActivity(CustomerServiceActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The service screen's RecyclerView is the first child of the content view.
        final RecyclerView list = (RecyclerView) ((ViewGroup) services.findViewById(android.R.id.content)).getChildAt(0);
        Backend.await(() -> list.getAdapter() != null);
        CatalogServer.layout(list);
        // Three items: the hotline at position 0, then the agents; position 2 is an offline agent.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("400-800-1234", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.commu_tel)).getText().toString());
        View agent = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("【离线】售后", ((TextView) agent.findViewById(R.id.commu_message)).getText().toString());

        agent.performClick();
        // The agent's chat has the agent's name as its title, an offline notice and three quick
        // actions.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
        assertEquals("小刚", chat.getTitle().toString());
        assertEquals("客服已下班，稍后回复", ((TextView) chat.findViewById(R.id.chat_notice)).getText().toString());
        assertEquals(3, ((GridView) chat.findViewById(R.id.chat_actions)).getAdapter().getCount());
    }

    @Test
    public void productLoadsByItsIdWithItsShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "103");
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        TextView title = (TextView) product.findViewById(R.id.product_title);
        // Product 103's title fills in asynchronously, so the test waits for any title text before
        // checking the title, price and shop name.
        Backend.await(textIn(title));
        assertEquals("儿童绘本套装", title.getText().toString());
        assertEquals("¥128.00", ((TextView) product.findViewById(R.id.product_price)).getText().toString());
        assertEquals("城西书店", ((TextView) product.findViewById(R.id.mall_title)).getText().toString());
    }

    @Test
    public void unknownShopShowsTheServersError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "nope");
        Robolectric.buildActivity(ShopActivity.class, intent).setup();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // For the unknown id "nope" the toast text contains the server's JSON error body with
        // errorCode 404.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"errorCode\":404"));
    }
}
