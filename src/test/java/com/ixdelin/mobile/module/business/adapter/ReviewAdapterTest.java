/*
 * Pages through product 501's reviews from the CatalogServer rule, three at a time, into a list
 * shared with ReviewAdapter. The adapter's load-more listener calls loadPage again, so scrolling a
 * short list to its end fetches the next page. The pages counter tells each wait when a page has
 * arrived. The expected totals are 3, 6 and then 7, so the last page holds a single review.
 */
package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.Callback;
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
public class ReviewAdapterTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    private final List<Comment> comments = new ArrayList<>();
    /**
     * Counts successful page callbacks; each wait below polls it.
     */
    private int pages;

    private void loadPage() {
        // The offset is comments.size(), so the calls continue from what is loaded: 0, then 3,
        // then 6.
        BusinessApi.getInstance().getReviews("501", 100, comments.size(), 3, new BusinessApi.ApiCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> page) {
                comments.addAll(page.getResults());
                pages++;
            }

            @Override
            public void onFail(Throwable t) {
                // A failed request is turned into an assertion error rather than being ignored.
                throw new AssertionError(t);
            }
        });
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        FrameLayout frame = new FrameLayout(activity);
        // The list is only 150 px high, so it can scroll past its end.
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        activity.setContentView(frame);
        final ReviewAdapter adapter = new ReviewAdapter(activity, comments, list);
        adapter.setLoadMoreListener(new Callback() {
            @Override
            public void run() {
                loadPage();
            }
        });
        list.setAdapter(adapter);
        // Loads the first page by hand; later pages come only through the load-more listener.
        loadPage();
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages == 1;
            }
        });
        // The list was changed outside the adapter, so the adapter must be told before it counts
        // or shows the new rows.
        adapter.notifyDataSetChanged();
        assertEquals(3, adapter.getItemCount());

        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 150);
        // Scrolling far past the content reaches the end, where the adapter calls its load-more
        // listener.
        list.scrollBy(0, 5000);
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages == 2;
            }
        });
        assertEquals(6, adapter.getItemCount());
        // The first review is unchanged, so the second page was appended, not swapped in.
        assertEquals("包装不错", comments.get(0).getContent());

        // once the page shows, the end asks again: the last review comes
        adapter.notifyDataSetChanged();
        list.scrollBy(0, 5000);
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages == 3;
            }
        });
        // Six earlier reviews plus one on the third page.
        assertEquals(7, adapter.getItemCount());
    }
}
