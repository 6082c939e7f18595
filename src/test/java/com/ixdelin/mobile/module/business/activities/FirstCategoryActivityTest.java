package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.common.activities.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FirstCategoryActivityTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    @Test
    public void choosingAFirstCategoryShowsItsSubCategoriesAndATapOpensOne() throws Exception {
        FirstCategoryActivity activity = Robolectric.buildActivity(FirstCategoryActivity.class).setup().visible().get();
        final RecyclerView first = (RecyclerView) activity.findViewById(BusinessResources.id.first_category_list);
        final RecyclerView second = (RecyclerView) activity.findViewById(BusinessResources.id.second_category_grid);
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getAdapter().getItemCount() == 3 && second.getAdapter().getItemCount() == 2;
            }
        });
        CatalogServer.layout(first);
        CatalogServer.layout(second);
        assertEquals("生鲜水果", CatalogServer.text(first.getChildAt(0).findViewById(BusinessResources.id.type_model_type_name)));
        assertEquals("苹果", CatalogServer.text(second.getChildAt(0).findViewById(BusinessResources.id.category_name)));

        first.getChildAt(1).performClick();
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.getAdapter().getItemCount() == 3;
            }
        });
        CatalogServer.layout(second);
        assertEquals("饼干", CatalogServer.text(second.getChildAt(0).findViewById(BusinessResources.id.category_name)));

        second.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.store.example/mall/platform/category/21", started.getStringExtra(WebActivity.EXTRA_URL));
    }
}
