/*
 * Checks that the full review list for item ri1 pages in as the user scrolls, against a backend
 * started and stopped around the test. The test grows the server's review data in place, opens the
 * screen, waits for the first page of ten, then scrolls far past the end twice and waits for each
 * next page to be appended.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** All reviews of an item, a page of ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 22 reviews: three pages
        JsonArray reviews = server.list("reserveReviews");
        // Copies ten existing reviews into the server's list; with the 12 already there that makes
        // 22, which at ten per page arrive as 10, 10 and 2.
        for (int i = 0; i < 10; i++) {
            // deepCopy adds a separate element instead of the same JsonElement twice.
            reviews.add(reviews.get(i).deepCopy());
        }
        Intent intent = new Intent(AppContext.getInstance(), ReviewActivity.class).putExtra("id", "ri1");
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        // Layout comes before scrolling, since a list with no laid-out children cannot scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // 100000 pixels is far more than ten rows, so the scroll reaches the last row and the next
        // page loads.
        list.scrollBy(0, 100000);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 20;
            }
        });
        list.scrollBy(0, 100000);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last page adds only 2 reviews, so the count settles at 22.
                return list.getAdapter().getItemCount() == 22;
            }
        });
    }
}
