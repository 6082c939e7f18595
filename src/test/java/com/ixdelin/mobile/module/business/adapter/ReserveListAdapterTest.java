package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Reservation search results with the recommendation area below them. */
@RunWith(RobolectricTestRunner.class)
public class ReserveListAdapterTest {

    private static final String AREA = "{\"name\":\"searchPageBottom\",\"defaultName\":\"为你推荐\",\"result\":{\"searchPageBottomResults\":"
            + "[{\"id\":\"ri2\",\"name\":\"上门保洁\",\"deposit\":0},{\"id\":\"ri3\",\"name\":\"日式美甲\",\"deposit\":8000,\"openUp\":1}]}}";

    private BaseActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    private static ArrayList<ReserveItem> found() {
        return new Gson().fromJson("[{\"id\":\"ri1\",\"name\":\"精致洗剪吹\",\"deposit\":5000,\"tags\":[\"热门\"]}]",
                new TypeToken<ArrayList<ReserveItem>>() { }.getType());
    }

    /** The area's own list inside the footer row. */
    private RecyclerView areaList(View footer) {
        return (RecyclerView) footer.findViewById(BusinessResources.id.recycler_view);
    }

    @Test
    public void resultsAreFollowedByTheArea() {
        ReserveListAdapter adapter = new ReserveListAdapter(activity, found());
        adapter.setArea(new Gson().fromJson(AREA, ReserveArea.class));
        list.setAdapter(adapter);
        layOut();
        assertEquals(2, adapter.getItemCount());
        assertEquals("精致洗剪吹", ((TextView) list.getChildAt(0).findViewById(BusinessResources.id.title)).getText().toString());
        View footer = list.getChildAt(1);
        assertEquals("为你推荐", ((TextView) footer.findViewById(BusinessResources.id.middle)).getText().toString());
        RecyclerView area = areaList(footer);
        area.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        area.layout(0, 0, 480, 2000);
        // the two area items and the wrapper's empty footer
        assertEquals(3, area.getAdapter().getItemCount());
        assertEquals("日式美甲", ((TextView) area.getChildAt(1).findViewById(BusinessResources.id.title)).getText().toString());
        assertEquals(View.VISIBLE, area.getChildAt(1).findViewById(BusinessResources.id.rl_reserve_shop_close_tag).getVisibility());
    }

    @Test
    public void noResultsShowTheHintAndTheArea() {
        ReserveListAdapter adapter = new ReserveListAdapter(activity, new ArrayList<ReserveItem>());
        adapter.setHeaderVisible(true);
        adapter.setArea(new Gson().fromJson(AREA, ReserveArea.class));
        list.setAdapter(adapter);
        layOut();
        assertEquals(2, adapter.getItemCount());
        assertEquals(activity.getString(BusinessResources.string.activity_reserve_search_empty),
                ((TextView) list.getChildAt(0).findViewById(BusinessResources.id.tv_text)).getText().toString());
        assertEquals(1, ((ViewGroup) list.getChildAt(1).findViewById(BusinessResources.id.ll_foot_view)).getChildCount());
    }
}
