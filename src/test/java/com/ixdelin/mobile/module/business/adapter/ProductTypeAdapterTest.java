package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.callback.ProductTypeCallback;
import com.ixdelin.mobile.module.common.models.ProductType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProductTypeAdapterTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    private final List<ProductType> picked = new ArrayList<>();

    @Test
    public void tappingATypeReportsItToTheCallback() throws Exception {
        List<ProductType> types = CatalogServer.fetch((CatalogServer.Request<List<ProductType>>) callback ->
                BusinessApi.getInstance().getCategories(callback));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ProductTypeAdapter(types, new ProductTypeCallback() {
            @Override
            public void select(ProductType type) {
                picked.add(type);
            }
        }, activity));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals("日用百货", CatalogServer.text(list.getChildAt(2).findViewById(BusinessResources.id.type_title)));
        list.getChildAt(2).performClick();
        assertEquals(3, picked.get(0).getId());
        assertEquals(1, picked.get(0).getSecondCount());
    }
}
