package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderAdapter;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductHeaderAdapterTest {

    @Test
    public void productsOfOneSubCategoryShareOneHeaderWithItsName() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Product> products = new Gson().fromJson(
                "[{title:'苏打饼干',headIndex:0},{title:'曲奇',headIndex:0},{title:'花茶',headIndex:1}]",
                new TypeToken<List<Product>>() { }.getType());
        List<SecondCategory> categories = new Gson().fromJson("[{id:21,name:'饼干'},{id:22,name:'茶饮'}]",
                new TypeToken<List<SecondCategory>>() { }.getType());
        StickyHeaderAdapter headers = new ProductHeaderAdapter(activity, products, categories);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(activity)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(products.get(position).getTitle());
            }

            @Override
            public int getItemCount() {
                return products.size();
            }
        });
        list.addItemDecoration(new StickyHeaderDecoration(headers));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(0, headers.getHeaderId(1));
        assertEquals(1, headers.getHeaderId(2));
        RecyclerView.ViewHolder holder = headers.onCreateHeaderViewHolder(list);
        headers.onBindViewHolder(holder, 2);
        assertEquals("茶饮", CatalogServer.text(holder.itemView.findViewById(BusinessResources.id.head_name)));

        // room for a header only above the first row of each group
        int[] tops = new int[3];
        for (int i = 0; i < 3; i++) {
            Rect offsets = new Rect();
            list.getItemDecorationAt(0).getItemOffsets(offsets, list.getChildAt(i), list, new RecyclerView.State());
            tops[i] = offsets.top;
        }
        assertEquals(true, tops[0] > 0);
        assertEquals(0, tops[1]);
        assertEquals(tops[0], tops[2]);
        assertEquals(View.VISIBLE, list.getChildAt(2).getVisibility());
    }
}
