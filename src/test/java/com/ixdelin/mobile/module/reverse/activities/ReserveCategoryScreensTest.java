/*
 * Drives the reservation category screens under Robolectric against a backend server started
 * before each test and stopped after it. Each test builds an activity from the same intent extras
 * a caller passes, waits through Backend.await for server data to reach a RecyclerView, and forces
 * a fixed 480 by 800 layout so rows exist as child views. It then clicks rows and reads the intent
 * the shadow activity recorded. laidOutList, tapped and names each wrap one such wait. The tree
 * test feeds each recorded intent into building the next screen, and the detail tests check how
 * chips, sort and category filters change the rows shown.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The category tree, a category's item rows and their chips and filters. */
@RunWith(RobolectricTestRunner.class)
public class ReserveCategoryScreensTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so every test talks to the one its own
        // setUp started.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the adapter holds exactly count items, then lays the list out; a RecyclerView
     * creates no child views until it is laid out, so getChildAt would otherwise return null.
     */
    private static RecyclerView laidOutList(Activity activity, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match: if the server gives 3 items where 2 are expected, the condition
                // stays false.
                return list.getAdapter().getItemCount() == count;
            }
        });
        layOut(list);
        return list;
    }

    /**
     * The wait covers an activity start that happens after performClick returns;
     * peekNextStartedActivity leaves the intent queued so getNextStartedActivity can then remove
     * and return it.
     */
    private static Intent tapped(final Activity activity, View row) throws Exception {
        row.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theWholeTreeLeadsToALeafsItems() throws Exception {
        // as the home's "all categories" opens it: the top categories
        Intent intent = new Intent(AppContext.getInstance(), ReserveFirstCategoryActivity.class).putExtra("title", "全部分类");
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        ReserveFirstCategoryActivity top = Robolectric.buildActivity(ReserveFirstCategoryActivity.class, intent).setup().get();
        assertEquals("全部分类", top.getTitle().toString());
        // a category with children opens their grid
        Intent next = tapped(top, laidOutList(top, 2).getChildAt(0));
        // The first top-level row has children, so its tap reopens the same activity class for
        // category rc1 instead of opening the item list.
        assertEquals(ReserveFirstCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rc1", next.getStringExtra("id"));

        // The recorded intent is passed straight into the next activity, chaining the tree the way
        // a user tap would.
        ReserveFirstCategoryActivity children = Robolectric.buildActivity(ReserveFirstCategoryActivity.class, next).setup().get();
        assertEquals("美容美发", children.getTitle().toString());
        RecyclerView grid = laidOutList(children, 2);
        assertEquals("美发", ((TextView) grid.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        // The second child is a leaf, so its tap opens the item list activity with its id and name
        // as extras.
        next = tapped(children, grid.getChildAt(1));
        assertEquals(ReserveCategoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rc12", next.getStringExtra("id"));
        assertEquals("美甲", next.getStringExtra("title"));
    }

    /**
     * Measures and lays out at exactly 480 by 800 pixels, giving every list the same viewport;
     * nothing else lays views out in these tests.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Waits until the item rows show these names. */
    private static void names(Activity activity, final String... expected) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laid out again on every check, since new adapter data only becomes child views
                // after a layout pass.
                layOut(list);
                List<String> names = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
                }
                // Compares only the children currently laid out, in order, so all expected names
                // must fit within 800 pixels and a reordering counts as a mismatch.
                return names.equals(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void chipsAndFiltersReloadTheItems() throws Exception {
        // as the home's tile opens it: a top category, its children's items
        Intent intent = new Intent(AppContext.getInstance(), ReserveCategoryDetailActivity.class)
                .putExtra("boutique_id", "rc1").putExtra("title", "美容美发").putExtra("second_category_form_home", true);
        // The extras mirror those the home tile sends: ReserveHomeActivityTest checks that the
        // tile passes its category as boutique_id.
        ReserveCategoryDetailActivity activity = Robolectric.buildActivity(ReserveCategoryDetailActivity.class, intent).setup().get();
        // A top category lists items from its children; this is the default order, which the sort
        // below reverses.
        names(activity, "精致洗剪吹", "日式美甲");

        // Opening the sort filter fills filter_list with its options; the second option is the
        // highest-price sort.
        activity.findViewById(R.id.filter_sort).performClick();
        RecyclerView filter = (RecyclerView) activity.findViewById(R.id.filter_list);
        layOut(filter);
        assertEquals("价格最高", ((TextView) filter.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        filter.getChildAt(1).performClick();
        // Picking an option hides the filter list and reloads the rows, swapping the two items.
        assertEquals(View.GONE, filter.getVisibility());
        names(activity, "日式美甲", "精致洗剪吹");

        // the chips are the child categories
        RecyclerView chips = (RecyclerView) activity.findViewById(R.id.reserve_chips);
        // The chips are a separate RecyclerView, so they need their own layout pass before
        // getChildAt works.
        layOut(chips);
        assertEquals("美发", ((TextView) chips.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        chips.getChildAt(0).performClick();
        // Tapping the first child chip narrows the rows to that child's single item.
        names(activity, "精致洗剪吹");

        // The category filter reuses the same filter_list view, so it is laid out again for its
        // new options.
        activity.findViewById(R.id.filter_category).performClick();
        layOut(filter);
        filter.getChildAt(1).performClick();
        // The second category option switches to another top category, changing the title as well
        // as the rows.
        assertEquals("家政服务", activity.getTitle().toString());
        names(activity, "上门保洁");
    }

    @Test
    public void theHomePagesCategoryShowsItemRowsThatOpenTheItem() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveCategoryDetailActivity.class)
                .putExtra("boutique_id", "rc11").putExtra("title", "美发").putExtra("second_category_form_home", true);
        ReserveCategoryDetailActivity activity = Robolectric.buildActivity(ReserveCategoryDetailActivity.class, intent).setup().get();
        // This category has one item, so the list waits for exactly one row.
        RecyclerView list = laidOutList(activity, 1);
        View row = list.getChildAt(0);
        // View types are asserted as bare numbers: this open-shop row is type 11, and the
        // closed-shop row in the next test is type 10.
        assertEquals(11, list.getAdapter().getItemViewType(0));
        assertEquals("精致洗剪吹", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("¥50.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
        assertEquals("已预约12次", ((TextView) row.findViewById(R.id.reserved_no)).getText().toString());
        // An open shop with a voucher: the voucher label shows, the closed tag is gone, and the
        // tag container holds two tag views.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_voucher).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_reserve_shop_close_tag).getVisibility());
        assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.reserve_tag)).getChildCount());

        row.performClick();
        // No wait before reading the intent: the item screen is started during performClick
        // itself.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ri1", detail.getStringExtra("id"));
        assertEquals("s1", detail.getStringExtra("mallId"));
        // The whole item travels as a JSON string extra, so Gson parses it back to check its name.
        assertEquals("精致洗剪吹", new Gson().fromJson(detail.getStringExtra("reserveItem"), ReserveItem.class).getName());
    }

    @Test
    public void aClosedShopsItemShowsTheClosedTag() throws Exception {
        // Opened with only an id extra, the form a leaf tap in the category tree uses, rather than
        // boutique_id.
        Intent intent = new Intent(AppContext.getInstance(), ReserveCategoryDetailActivity.class).putExtra("id", "rc12");
        ReserveCategoryDetailActivity activity = Robolectric.buildActivity(ReserveCategoryDetailActivity.class, intent).setup().get();
        RecyclerView list = laidOutList(activity, 1);
        View row = list.getChildAt(0);
        assertEquals(10, list.getAdapter().getItemViewType(0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_reserve_shop_close_tag).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_voucher).getVisibility());
        // The closed-shop layout has no reserve_tag view at all, hence assertNull instead of a
        // visibility check.
        assertNull(row.findViewById(R.id.reserve_tag));
    }
}
