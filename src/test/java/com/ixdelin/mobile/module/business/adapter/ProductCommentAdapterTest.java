package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProductCommentAdapterTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    private MaxResponse<Comment> firstReviews(String productId) throws Exception {
        return CatalogServer.fetch((CatalogServer.Request<MaxResponse<Comment>>) callback ->
                BusinessApi.getInstance().getReviews(productId, 100, 0, 2, callback));
    }

    @Test
    public void previewShowsTheCountTwoReviewsAndMoreOpensAllReviews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxResponse<Comment> page = firstReviews("501");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ProductCommentAdapter(page.getResults(), "501", page.getCount(), activity));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("商品评价(7)", CatalogServer.text(list.getChildAt(0).findViewById(BusinessResources.id.review_title)));
        TextView content = (TextView) list.getChildAt(1).findViewById(BusinessResources.id.content);
        assertEquals("包装不错", content.getText().toString());
        assertEquals(2, content.getMaxLines());

        list.getChildAt(3).findViewById(BusinessResources.id.review_more).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("id"));
    }

    @Test
    public void aProductWithoutReviewsShowsOnlyTheNoCommentHeader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxResponse<Comment> page = firstReviews("508");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ProductCommentAdapter(page.getResults(), "508", page.getCount(), activity));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(1, list.getChildCount());
        View header = list.getChildAt(0);
        assertEquals("暂无评价", CatalogServer.text(header.findViewById(BusinessResources.id.review_title)));
    }
}
