/*
 * Shows SortAdapter's options in a RecyclerView and records the sort value each click passes to
 * the listener. It checks that the check mark moves from the first row to the clicked row. It then
 * fetches category 2 from the CatalogServer rule with each recorded value, and with an empty sort,
 * to compare the product orders.
 */
package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SortAdapterTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    /**
     * Sort values in click order: index 0 comes from the third row, index 1 from the fourth.
     */
    private final List<String> chosen = new ArrayList<>();

    /**
     * Fetches the first 20 products of category 2 under the given sort and returns their titles in
     * order.
     */
    private List<String> titles(String sort) throws Exception {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("category", "2");
        // The cast fixes the lambda's Request type; fetch returns the page that the callback
        // delivers.
        MaxResponse<Product> page = CatalogServer.fetch((CatalogServer.Request<MaxResponse<Product>>) callback ->
                BusinessApi.getInstance().getCatalogProducts(filters, sort, 0, 20, callback));
        List<String> titles = new ArrayList<>();
        for (Product p : page.getResults()) {
            titles.add(p.getTitle());
        }
        return titles;
    }

    @Test
    public void choosingASortMarksItAndReordersTheProducts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SortAdapter adapter = new SortAdapter(activity);
        adapter.setOnSortChangeListener(new SortAdapter.OnSortChangeListener() {
            @Override
            public void onSortChanged(String value, String name) {
                chosen.add(value);
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Lays out the list so getChildAt can reach the option rows.
        CatalogServer.layout(list);
        // Before any click, the first option is the one marked.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sort_yes).getVisibility());

        // Clicks the third option row.
        list.getChildAt(2).performClick();
        // Laid out again so the rebound rows show the moved mark.
        CatalogServer.layout(list);
        assertEquals("-price,-prior,priorNumber,priorOrder", chosen.get(0));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.sort_yes).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.sort_yes).getVisibility());
        // a first-level category's products stay grouped by sub-category (饼干, 茶饮, 坚果), sorted within
        assertEquals("[黄油曲奇饼干, 海苔薄脆, 巧克力威化, 苏打饼干, 茉莉花茶饮料, 每日坚果]", titles(chosen.get(0)).toString());

        // Clicks the fourth option; only its sort value is checked, so no layout is needed.
        list.getChildAt(3).performClick();
        assertEquals("[巧克力威化, 黄油曲奇饼干, 苏打饼干, 海苔薄脆, 茉莉花茶饮料, 每日坚果]", titles(chosen.get(1)).toString());
        // An empty sort string gives yet another order, the one used with no sort chosen.
        assertEquals("[黄油曲奇饼干, 苏打饼干, 巧克力威化, 海苔薄脆, 茉莉花茶饮料, 每日坚果]", titles("").toString());
    }
}
