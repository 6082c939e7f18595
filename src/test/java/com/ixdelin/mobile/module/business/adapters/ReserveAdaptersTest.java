package com.ixdelin.mobile.module.business.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveCategoryDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home page's reservation blocks: category tiles, hot items and new items. */
@RunWith(RobolectricTestRunner.class)
public class ReserveAdaptersTest {

    private static final String ITEMS = "[{\"id\":\"ri1\",\"mallId\":\"s1\",\"name\":\"精致洗剪吹\",\"pic\":\"images/ri1.png\",\"deposit\":5000,"
            + "\"totalReserveNum\":12,\"tags\":[\"热门\",\"新店\"]},{\"id\":\"ri2\",\"name\":\"上门保洁\",\"deposit\":0}]";

    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<ReserveItem> items() {
        return new Gson().fromJson(ITEMS, new TypeToken<List<ReserveItem>>() { }.getType());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent tapped(View row) {
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aCategoryTileOpensItsItems() {
        List<ReserveCategory> categories = new Gson().fromJson("[{\"id\":\"rc11\",\"name\":\"美发\",\"icon\":\"images/rc11.png\"}]",
                new TypeToken<List<ReserveCategory>>() { }.getType());
        RecyclerView list = show(new ReserveCategoryAdapter(true, categories));
        assertEquals("美发", text(list.getChildAt(0), R.id.title));
        Intent intent = tapped(list.getChildAt(0));
        assertEquals(ReserveCategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rc11", intent.getStringExtra("boutique_id"));
        assertEquals("美发", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("second_category_form_home", false));
    }

    @Test
    public void aHotItemOpensTheItem() {
        RecyclerView list = show(new ReserveHotAdapter(false, items()));
        assertEquals("¥50.00", text(list.getChildAt(0), R.id.price));
        Intent intent = tapped(list.getChildAt(0));
        assertEquals(ReserveDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ri1", intent.getStringExtra("id"));
        assertEquals("s1", intent.getStringExtra("mallId"));
        // no shop: no mallId
        assertTrue(!tapped(list.getChildAt(1)).hasExtra("mallId"));
    }

    @Test
    public void aNewItemShowsItsTagsAndCount() {
        RecyclerView list = show(new ReserveNewAdapter(items()));
        View row = list.getChildAt(0);
        assertEquals("已预约12次", text(row, R.id.count));
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.reserve_tag)).getChildCount());
        Intent intent = tapped(row);
        assertEquals("精致洗剪吹", new Gson().fromJson(intent.getStringExtra("reserveItem"), ReserveItem.class).getName());
    }
}
