/*
 * Checks that ProductTypeAdapter reports a tapped row's position and shows that row's name in bold
 * while the other row stays normal. Two types parsed from JSON are bound into a RecyclerView. The
 * list is laid out once so there are rows to tap, and again after the click so the rows show the
 * selection.
 */
package com.ixdelin.mobile.module.business.waimai;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The delivery type list, which no screen hosts (the delivery menu's side list is WaimaiCategoryAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeAdapterTest {

    /**
     * Set by the test before layout() runs.
     */
    private RecyclerView list;

    private void layout() {
        // Exact 480 by 2000 specs give the list room for both rows. Without a measure and layout
        // pass the RecyclerView has no children, and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void typeListSelectsTheTappedType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A one-slot array lets the anonymous listener write the position. A value of -1 means no
        // click was seen.
        final int[] tapped = {-1};
        List<ProductType> types = new Gson().fromJson("[{\"title\":\"全部\"},{\"title\":\"热销\"}]", new TypeToken<List<ProductType>>() { }.getType());
        ProductTypeAdapter adapter = new ProductTypeAdapter(types, activity);
        adapter.setOnItemClickListener(new ProductTypeAdapter.OnProductTypeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                tapped[0] = position;
            }
        });
        list.setAdapter(adapter);
        layout();

        list.getChildAt(1).performClick();
        layout();
        assertEquals(1, tapped[0]);
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.waimai_product_category_name);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.waimai_product_category_name);
        assertEquals(Typeface.BOLD, second.getTypeface().getStyle());
        // A row with no typeface set counts as normal.
        assertEquals(Typeface.NORMAL, first.getTypeface() == null ? Typeface.NORMAL : first.getTypeface().getStyle());
    }
}
