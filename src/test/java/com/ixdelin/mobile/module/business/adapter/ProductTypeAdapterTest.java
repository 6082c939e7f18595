package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.callback.ProductTypeCallback;
import com.ixdelin.mobile.module.common.models.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A tap on a product type reports that type through ProductTypeCallback.select. */
@RunWith(RobolectricTestRunner.class)
public class ProductTypeAdapterTest {

    @Test
    public void tapReportsTheBoundType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ProductType> types = new Gson().fromJson("[{\"title\":\"水果\"},{\"title\":\"饮品\"}]", new TypeToken<List<ProductType>>() { }.getType());
        final ProductType[] picked = {null};
        ProductTypeAdapter adapter = new ProductTypeAdapter(types, new ProductTypeCallback() {
            @Override
            public void select(ProductType type) {
                picked[0] = type;
            }
        }, activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 1);

        assertEquals("饮品", ((TextView) holder.itemView.findViewById(BusinessResources.id.type_title)).getText().toString());
        holder.itemView.performClick();
        assertEquals("饮品", picked[0].getTitle());
    }
}
