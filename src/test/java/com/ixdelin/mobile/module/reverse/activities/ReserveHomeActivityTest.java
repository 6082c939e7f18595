/*
 * Tests the reservation home as reached from the launcher: home() builds MainActivity, clicks its
 * reserve menu item and builds ReserveHomeActivity from the intent that click recorded. row()
 * waits, laying out on each try, until a given child's view shows the expected text, so later
 * reads see loaded data; tap() clicks and returns the started intent without waiting. The first
 * test follows the home's category tiles, hot and new item lists and all-categories link. The
 * second drives ReserveSearchActivity through a hit, a miss and a repeat from the history.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.ReserveTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The reservation home, opened from the launcher's action bar, and the search it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ReserveHomeActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the list's row shows the text in its view of that id, and gives the row. */
    private static View row(final Activity activity, int listId, final int position, final int id, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ReserveTests.layOut(activity);
                // The child is null-checked first because before data arrives or before layout the
                // list may have fewer children than position.
                View view = list.getChildAt(position) == null ? null : list.getChildAt(position).findViewById(id);
                return view instanceof TextView && text.equals(((TextView) view).getText().toString());
            }
        });
        // Read again after the wait, since the child at that position is whatever the last layout
        // produced.
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * No wait: callers first find the view through row() or a static view, and the click starts
     * its activity during performClick.
     */
    private static Intent tap(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ReserveHomeActivity home() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item id comes from the app's main R class, not the reserve module's, hence the
        // full name.
        shadowOf(launcher).clickMenuItem(com.ixdelin.mobile.R.id.menu_reserve);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ReserveHomeActivity.class, intent).setup().get();
    }

    @Test
    public void theHomesTilesAndItemsOpenTheirScreens() throws Exception {
        ReserveHomeActivity home = home();
        Intent category = tap(home, row(home, R.id.reserve_categories, 0, R.id.title, "美容美发"));
        assertEquals(ReserveCategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("rc1", category.getStringExtra("boutique_id"));

        // The first hot item is found by its price text, the second by its title.
        Intent item = tap(home, row(home, R.id.reserve_hot, 0, R.id.price, "¥50.00"));
        assertEquals(ReserveDetailActivity.class.getName(), item.getComponent().getClassName());
        // An item with a shop carries mallId; the next check shows that an item without a shop
        // leaves the extra out entirely.
        assertEquals("s1", item.getStringExtra("mallId"));
        // no shop: no mallId
        assertFalse(tap(home, row(home, R.id.reserve_hot, 1, R.id.title, "上门保洁")).hasExtra("mallId"));

        row(home, R.id.reserve_new, 0, R.id.title, "日式美甲");
        // Waits on both new rows before reading the second, whose tag container holds two tags.
        View newItem = row(home, R.id.reserve_new, 1, R.id.count, "已预约12次");
        assertEquals(2, ((ViewGroup) newItem.findViewById(R.id.reserve_tag)).getChildCount());
        assertEquals("ri1", tap(home, newItem).getStringExtra("id"));

        Intent all = tap(home, home.findViewById(R.id.reserve_all_categories));
        assertEquals(ReserveFirstCategoryActivity.class.getName(), all.getComponent().getClassName());
    }

    private static void search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(keyword);
        activity.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void aSearchShowsItsItemsTheAreaAndTheHistory() throws Exception {
        ReserveHomeActivity home = home();
        // The home's search view only starts the search screen; its intent builds
        // ReserveSearchActivity.
        Intent intent = tap(home, home.findViewById(R.id.reserve_search));
        ReserveSearchActivity activity = Robolectric.buildActivity(ReserveSearchActivity.class, intent).setup().get();
        // before a search: the area alone
        row(activity, R.id.recycler_view, 0, R.id.middle, "为你推荐");

        search(activity, "洗剪");
        row(activity, R.id.recycler_view, 0, R.id.title, "精致洗剪吹");
        // A hit puts the matching item first and the recommendation area after it.
        row(activity, R.id.recycler_view, 1, R.id.middle, "为你推荐");

        // nothing found: the hint, then the area
        search(activity, "推拿");
        // The empty hint is compared with the string resource, so the test follows changes to that
        // text.
        row(activity, R.id.recycler_view, 0, R.id.tv_text, activity.getString(R.string.activity_reserve_search_empty));
        row(activity, R.id.recycler_view, 1, R.id.middle, "为你推荐");

        // the history, newest first; a tap searches again
        ViewGroup history = (ViewGroup) activity.findViewById(R.id.search_history);
        // History is newest first: position 0 is the miss just searched and position 1 the earlier
        // hit, which a tap searches again.
        assertEquals("推拿", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(1).performClick();
        row(activity, R.id.recycler_view, 0, R.id.title, "精致洗剪吹");
    }
}
