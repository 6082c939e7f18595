/*
 * Shows a category's child categories in a four-column grid. onCreate hands CategoryAdapter an
 * empty list and asks ReserveApi for the categories under the extra "id". On success it fills the
 * list and notifies the adapter. A failure shows the error and leaves the grid empty.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CategoryAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.ArrayList;

/**
 * The child categories of the category of extra "id" as a grid, titled by extra "title".
 */
public class ReserveFirstCategoryActivity extends BaseActivity {

    /**
     * Filled once by the response; the page never reloads it.
     */
    private final ArrayList<ReserveCategory> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_list);
        setTitle(getIntent().getStringExtra("title"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        final CategoryAdapter adapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);

        // The home page opens this without "id", so the parent is null there, the same value the
        // other pages use to get the top categories.
        ReserveApi.getInstance().getCategories(getIntent().getStringExtra("id"), new ReserveApi.ReserveCallback<ArrayList<ReserveCategory>>() {
            @Override
            public void onSuccess(ArrayList<ReserveCategory> result) {
                categories.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveFirstCategoryActivity.this, t);
            }
        });
    }
}
