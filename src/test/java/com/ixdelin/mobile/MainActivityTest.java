/*
 * Runs the launcher screen against a local BackendServer seeded with three shops, banners and
 * quick entries, and checks what it shows and which screens its taps start. Each test starts the
 * server, opens the launcher through open(), and reads rows from the RecyclerView after forcing a
 * full layout. Started screens are checked as the intents Robolectric queues on the activity.
 * Answers from the server arrive on other threads, so every check that depends on them polls
 * through Backend.await while the main looper runs.
 */
package com.ixdelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.OrderActivity;
import com.ixdelin.mobile.module.business.activities.ProductAllTypeActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.SecondCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.activities.WebActivity;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The launcher's index page (mall mode, as config.xml sets it) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started in setUp and stopped in tearDown; serverDownShowsTheErrorAndAnEmptyPage replaces it
     * with a fresh one.
     */
    private BackendServer server;
    /**
     * Kept so closingTheLauncherStopsTheBannerTimer can pause, stop and destroy the same launcher.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by open(); row() and shopNames() read it, so they need open() to have run.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher, its question for the location and notice permissions answered. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The last permission request must include the notification permission before it is
        // answered.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // Grants every permission in that request, including location.
        Backend.answerPermissions(activity, true);
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // header + sort bar + the three seeded shops
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Item count alone can reach 5 before the shop rows are bound; requiring three
                // names also waits for all three titles to be readable.
                return list.getAdapter().getItemCount() == 5 && shopNames().size() == 3;
            }
        });
    }

    /** Lays the whole list out at once, so every row is bound. */
    private void layOut() {
        // A 20000 px tall exact spec gives the RecyclerView room to create a view holder for every
        // position. Without it findViewHolderForAdapterPosition returns null for rows outside the
        // visible area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    private View row(int position) {
        // Lays out first, so the holder exists; a position past the list still gives null and a
        // NullPointerException here.
        layOut();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shopNames() {
        layOut();
        List<String> names = new ArrayList<>();
        // Starts at 2 to skip the header and the sort bar. Positions without a holder are skipped,
        // so the list can be shorter than the shop count.
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                names.add(((TextView) holder.itemView.findViewById(R.id.mall_title)).getText().toString());
            }
        }
        return names;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A tap on the banner pager at the given page, confirmed as a single tap. */
    private void tapBanner(int pagerId, int page) {
        ViewPager pager = (ViewPager) row(0).findViewById(pagerId);
        // Passing false makes the switch immediate, so the tap lands on the chosen page without
        // waiting for a scroll.
        pager.setCurrentItem(page, false);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap. Idling 500 ms afterwards lets
        // any delayed single-tap handling run before the next started screen is read.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private GridView quickPage() {
        ViewPager pager = (ViewPager) row(0).findViewById(R.id.product_type_view_pager);
        // Child 0 is the first page of quick entries; the tests expect all entries to fit on it.
        return (GridView) pager.getChildAt(0);
    }

    @Test
    public void startShowsSeededBannersQuickEntriesAndShops() throws Exception {
        open();
        View header = row(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.middle_banner_layout).getVisibility());
        // the dots show for the three head banners, not for the single middle one
        assertEquals(View.VISIBLE, header.findViewById(R.id.head_indicator_layout).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.middle_head_indicator_layout).getVisibility());
        // five quick entries fit one page of eight, in two rows
        View quickPager = header.findViewById(R.id.product_type_view_pager);
        // 180 dp is the height expected for two rows of entries.
        assertEquals(PriceUtils.dpToPx(activity, 180), quickPager.getLayoutParams().height);
        assertEquals(5, quickPage().getAdapter().getCount());
        assertEquals("水果", ((TextView) quickPage().getAdapter().getView(0, null, quickPage()).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.all_product_title_layout).getVisibility());
        // Backend.event blocks until a ViewHomePage event with an empty userId reaches the server,
        // so this assertion mainly proves the event was sent.
        assertEquals("", Backend.event(server, "ViewHomePage", "userId", "").get("userId").getAsString());

        // shops: delivery fees for a delivering shop, the cleaned address otherwise; no distance
        // while the place is unknown
        for (int i = 2; i < 5; i++) {
            View shop = row(i);
            String name = ((TextView) shop.findViewById(R.id.mall_title)).getText().toString();
            String deliver = ((TextView) shop.findViewById(R.id.mall_deliver)).getText().toString();
            if (name.equals("鲜果小铺")) {
                assertEquals("起送¥20.00 | 配送¥5.00", deliver);
            } else if (name.equals("老街面馆")) {
                assertEquals("东城区王府井大街 12 号", deliver);
            }
            assertEquals(View.GONE, shop.findViewById(R.id.mall_distance).getVisibility());
        }
    }

    @Test
    public void tappingBannersOpensTheirScreens() throws Exception {
        open();
        tapBanner(R.id.head_view_pager, 0);
        // nextStarted pops the queue of started intents, so each tap's intent is read before the
        // next tap.
        Intent product = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("id"));

        tapBanner(R.id.head_view_pager, 1);
        Intent shop = nextStarted();
        assertEquals("ixdelin.action.goto", shop.getAction());
        assertEquals("ixdelin://module.business.shop", shop.getDataString());
        assertEquals("s2", shop.getStringExtra("id"));
        // The shop banner sends an implicit intent; resolving it through the package manager
        // checks that its action and data reach ShopActivity.
        assertEquals(ShopActivity.class.getName(), activity.getPackageManager().resolveActivity(shop, 0).activityInfo.name);

        tapBanner(R.id.head_view_pager, 2);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.shopfront.example/activity/member-day", web.getStringExtra("url"));
        assertEquals("会员日", web.getStringExtra("title"));

        tapBanner(R.id.middle_head_view_pager, 0);
        Intent category = nextStarted();
        assertEquals(ProductAllTypeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("生鲜水果", category.getStringExtra("title"));
    }

    /** Closing the launcher stops its head banners' auto-scroll thread. */
    @Test
    public void closingTheLauncherStopsTheBannerTimer() throws Exception {
        // Taken before open(), so only timer threads started by the launcher are counted.
        Set<Thread> before = Backend.timerThreads();
        open();
        Backend.assertClosingEndsItsTimers(before, controller);
    }

    @Test
    public void tappingQuickEntriesOpensCategoryOrLink() throws Exception {
        open();
        GridView grid = quickPage();
        // Position and id are passed as the same index; the view argument is null because only the
        // grid's click listener is exercised.
        grid.performItemClick(null, 0, 0);
        Intent inApp = nextStarted();
        assertEquals(ProductAllTypeActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("水果", inApp.getStringExtra("title"));
        // Waits for the category event for c1 and checks its seq attribute is "0".
        assertEquals("0", Backend.event(server, "ViewProductCategory", "categoryId", "c1").get("seq").getAsString());

        grid.performItemClick(null, 1, 1);
        final Intent[] subCategory = new Intent[1];
        // The second entry's screen starts only after a server answer. The poll stores each popped
        // intent and stops once one is non-null.
        Backend.await(() -> (subCategory[0] = nextStarted()) != null);
        assertEquals(SecondCategoryActivity.class.getName(), subCategory[0].getComponent().getClassName());
        assertEquals(21, subCategory[0].getIntExtra("id", 0));
        assertEquals("饼干", subCategory[0].getStringExtra("title"));

        grid.performItemClick(null, 2, 2);
        assertEquals("https://www.shopfront.example/help", nextStarted().getStringExtra("url"));
    }

    @Test
    public void tappingAShopOpensIt() throws Exception {
        open();
        View shop = row(2);
        String name = ((TextView) shop.findViewById(R.id.mall_title)).getText().toString();
        shop.performClick();
        Intent intent = nextStarted();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        // The expected id follows from the name: "鲜果小铺" is s1, "老街面馆" is s2, and any other name is
        // s3.
        assertEquals(name.equals("鲜果小铺") ? "s1" : name.equals("老街面馆") ? "s2" : "s3", intent.getStringExtra("id"));
    }

    /** The empty cart shows its note and the catalogue's recommend area on both pages. */
    @Test
    public void actionBarOpensTheCartAndTheOrders() throws Exception {
        // Runs before open(), so the launcher and the cart screen are built after the reset.
        CartFixtures.resetSingletons();
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_cart);
        Intent cart = nextStarted();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        final CartActivity cartActivity = Robolectric.buildActivity(CartActivity.class, cart).setup().get();
        for (final int page : new int[]{R.id.cart_normal_container, R.id.cart_mall_container}) {
            // The first child of each page container is taken as that page's RecyclerView.
            final RecyclerView lines = (RecyclerView) ((ViewGroup) cartActivity.findViewById(page)).getChildAt(0);
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // One item on an empty cart page is the row holding the empty note and the
                    // recommend title.
                    return lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1;
                }
            });
            // the screen lays the page out as it shows it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.empty_layout).getVisibility());
            assertEquals("为你推荐", ((TextView) lines.getChildAt(0).findViewById(R.id.middle)).getText().toString());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_orders);
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void sortBarReloadsShopsInTheChosenOrder() throws Exception {
        open();
        View sortBar = row(1);
        sortBar.findViewById(R.id.rl_hot).performClick();
        // the bar shows the choice at once, before the shops come back
        assertTrue(sortBar.findViewById(R.id.sort_hot).isSelected());
        assertFalse(sortBar.findViewById(R.id.sort_distance).isSelected());
        // hot, most sold first (seed: 980, 320, 45 a month)
        awaitShops("老街面馆", "鲜果小铺", "城西书店");
        ArrowSortView hotArrow = (ArrowSortView) row(1).findViewById(R.id.asv_hot);
        // After a single hot tap the arrow shows DESC, matching the most-sold-first order.
        assertEquals(ArrowSortView.DESC, hotArrow.getState());

        // hot again turns the order round
        row(1).findViewById(R.id.rl_hot).performClick();
        awaitShops("城西书店", "鲜果小铺", "老街面馆");
        // A second hot tap flips the arrow to ASC and the shop order to least sold first.
        assertEquals(ArrowSortView.ASC, ((ArrowSortView) row(1).findViewById(R.id.asv_hot)).getState());

        // back to distance: always nearest first
        sortBar = row(1);
        sortBar.findViewById(R.id.rl_distance).performClick();
        assertTrue(sortBar.findViewById(R.id.sort_distance).isSelected());
        assertFalse(sortBar.findViewById(R.id.sort_hot).isSelected());
        awaitShops(byDistanceFromUnknownPlace());
        assertEquals(ArrowSortView.ASC, ((ArrowSortView) row(1).findViewById(R.id.asv_distance)).getState());
        // Choosing distance resets the hot arrow to NONE.
        assertEquals(ArrowSortView.NONE, ((ArrowSortView) row(1).findViewById(R.id.asv_hot)).getState());
    }

    /** With no place known the app asks from (0, 0): the seeded shops' order from there. */
    private String[] byDistanceFromUnknownPlace() {
        return new String[]{"城西书店", "老街面馆", "鲜果小铺"};
    }

    private void awaitShops(final String... names) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares in order, so the wait ends only when the rows show exactly the given
                // sequence.
                return shopNames().equals(Arrays.asList(names));
            }
        });
    }

    /** The launcher asks for the location permission; granted, it locates and the distance sort starts from the user's place. */
    @Test
    public void onceLocatingIsAllowedTheDistanceSortShowsDistances() throws Exception {
        open();
        // a GPS fix beside the bookshop
        long end = System.currentTimeMillis() + 20000;
        // Sends fixes until AppContext holds a nonzero latitude or 20 s pass. Each fix idles 500
        // ms, so this is about 40 tries at most, since location updates may start only after the
        // permission answer is handled.
        while (AppContext.getInstance().getLatLng().latitude == 0 && System.currentTimeMillis() < end) {
            Backend.gpsFix(39.98, 116.31);
        }
        row(1).findViewById(R.id.rl_distance).performClick();
        // Waits for the distance label, which stays hidden while the place is unknown, to appear
        // on the first shop row.
        Backend.await(() -> row(2).findViewById(R.id.mall_distance).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("城西书店", "老街面馆", "鲜果小铺"), shopNames());
        assertTrue(((TextView) row(2).findViewById(R.id.mall_distance)).getText().toString().endsWith("km"));
    }

    @Test
    public void serverDownShowsTheErrorAndAnEmptyPage() throws Exception {
        // Stopped before the launcher is built, so its first request fails.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView emptyList = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // With no answer the adapter holds no rows at all, not even the header and sort bar.
        assertEquals(0, emptyList.getAdapter().getItemCount());
        // A new server is started so tearDown has a running server to stop, as in the other tests.
        server = Backend.start();
    }
}
