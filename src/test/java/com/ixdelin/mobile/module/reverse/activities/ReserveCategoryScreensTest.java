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
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CategoryAdapter;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The category grid and a leaf category's item rows. */
@RunWith(RobolectricTestRunner.class)
public class ReserveCategoryScreensTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView laidOutList(Activity activity, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void aTappedLeafCategoryOpensItsItems() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveFirstCategoryActivity.class).putExtra("id", "rc1").putExtra("title", "美容美发");
        final ReserveFirstCategoryActivity activity = Robolectric.buildActivity(ReserveFirstCategoryActivity.class, intent).setup().get();
        assertEquals("美容美发", activity.getTitle().toString());
        RecyclerView grid = laidOutList(activity, 2);
        assertEquals("美发", ((TextView) grid.getChildAt(0).findViewById(R.id.category_name)).getText().toString());

        grid.getChildAt(1).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveCategoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rc12", next.getStringExtra("id"));
        assertEquals("美甲", next.getStringExtra("title"));
    }

    @Test
    public void aCategoryWithChildrenOpensTheGrid() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveFirstCategoryActivity.class).putExtra("id", "nothing-below");
        final ReserveFirstCategoryActivity activity = Robolectric.buildActivity(ReserveFirstCategoryActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // the grid of the top level (no parent) holds rc1, which has children
        List<ReserveCategory> top = new Gson().fromJson("[{\"id\":\"rc1\",\"name\":\"美容美发\"}]",
                new TypeToken<List<ReserveCategory>>() { }.getType());
        grid.setAdapter(new CategoryAdapter(activity, top));
        grid = laidOutList(activity, 1);
        grid.getChildAt(0).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveFirstCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rc1", next.getStringExtra("id"));
    }

    @Test
    public void theHomePagesCategoryShowsItemRowsThatOpenTheItem() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveCategoryDetailActivity.class)
                .putExtra("boutique_id", "rc11").putExtra("title", "美发").putExtra("second_category_form_home", true);
        ReserveCategoryDetailActivity activity = Robolectric.buildActivity(ReserveCategoryDetailActivity.class, intent).setup().get();
        RecyclerView list = laidOutList(activity, 1);
        View row = list.getChildAt(0);
        assertEquals(11, list.getAdapter().getItemViewType(0));
        assertEquals("精致洗剪吹", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("¥50.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
        assertEquals("已预约12次", ((TextView) row.findViewById(R.id.reserved_no)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_voucher).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_reserve_shop_close_tag).getVisibility());
        assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.reserve_tag)).getChildCount());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ri1", detail.getStringExtra("id"));
        assertEquals("s1", detail.getStringExtra("mallId"));
        assertEquals("精致洗剪吹", new Gson().fromJson(detail.getStringExtra("reserveItem"), ReserveItem.class).getName());
    }

    @Test
    public void aClosedShopsItemShowsTheClosedTag() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveCategoryDetailActivity.class).putExtra("id", "rc12");
        ReserveCategoryDetailActivity activity = Robolectric.buildActivity(ReserveCategoryDetailActivity.class, intent).setup().get();
        RecyclerView list = laidOutList(activity, 1);
        View row = list.getChildAt(0);
        assertEquals(10, list.getAdapter().getItemViewType(0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_reserve_shop_close_tag).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_voucher).getVisibility());
        assertNull(row.findViewById(R.id.reserve_tag));
    }
}
