package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

/**
 * The items of a leaf category: extra "id" (from the category grid) or "boutique_id" (from the
 * home page's category tiles), and "title".
 */
public class ReserveCategoryDetailActivity extends BaseActivity {

    private final ArrayList<ReserveItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_list);
        setTitle(getIntent().getStringExtra("title"));
        String id = getIntent().getStringExtra("id");
        if (id == null) {
            id = getIntent().getStringExtra("boutique_id");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ReserveAdapter adapter = new ReserveAdapter(items, this, false);
        recyclerView.setAdapter(adapter);

        ReserveApi.getInstance().getItems(id, new ReserveApi.ReserveCallback<ArrayList<ReserveItem>>() {
            @Override
            public void onSuccess(ArrayList<ReserveItem> result) {
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveCategoryDetailActivity.this, t);
            }
        });
    }
}
