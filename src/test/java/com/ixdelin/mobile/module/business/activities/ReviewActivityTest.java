/*
 * Opens ReviewActivity for product 501 against the CatalogServer rule and checks its tag counts
 * and filtering. The adapter's first item is the tag row, so item counts are one above the number
 * of reviews shown. Picking a tag reloads the list asynchronously, so the test waits for the new
 * count and then lays the list out again before reading rows.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CatalogServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    @Test
    public void tagsCountReviewsByTypeAndATagShowsOnlyItsReviews() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "501");
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().visible().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eight items: the tag row plus seven reviews, matching the 全部 7 tag.
                return list.getAdapter().getItemCount() == 8;
            }
        });
        CatalogServer.layout(list);
        ViewGroup tags = (ViewGroup) list.getChildAt(0);
        assertEquals("全部 7", CatalogServer.text(tags.getChildAt(0)));
        assertEquals("有图 2", CatalogServer.text(tags.getChildAt(1)));
        assertEquals("好评 5", CatalogServer.text(tags.getChildAt(2)));
        assertEquals("中评 1", CatalogServer.text(tags.getChildAt(3)));
        assertEquals("差评 1", CatalogServer.text(tags.getChildAt(4)));
        // newest first
        assertEquals("包装不错", CatalogServer.text(list.getChildAt(1).findViewById(R.id.content)));

        // The last tag shows only its one review, which with the tag row makes two items.
        tags.getChildAt(4).performClick();
        CatalogServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Laid out again so the rows show the filtered data and not the earlier rows.
        CatalogServer.layout(list);
        View row = list.getChildAt(1);
        assertEquals("物流太慢了", CatalogServer.text(row.findViewById(R.id.content)));
        // an anonymous review shows the masked name
        assertEquals("赵***强", CatalogServer.text(row.findViewById(R.id.username)));
    }
}
