package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.TermsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TermsAdapterTest {

    @Test
    public void eachTermShowsItsTitleAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TermsInfo> terms = new Gson().fromJson(
                "[{title:'正品保障',text:'假一赔十'},{title:'七天无理由退货',text:'签收后七天内可退'}]",
                new TypeToken<List<TermsInfo>>() { }.getType());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TermsAdapter(activity, terms));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(2, list.getChildCount());
        assertEquals("七天无理由退货", CatalogServer.text(list.getChildAt(1).findViewById(R.id.service_title)));
        assertEquals("签收后七天内可退", CatalogServer.text(list.getChildAt(1).findViewById(R.id.subtitle)));
    }
}
