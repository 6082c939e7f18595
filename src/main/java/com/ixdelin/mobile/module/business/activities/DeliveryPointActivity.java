/*
 * Lists a shop's self-fetch points and returns the one the user taps. The points are requested
 * with the "mall_id" extra. The adapter is built on success with this activity as its selection
 * listener, so a tap arrives in onPointSelected, which packs the result and finishes.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.DeliveryPointAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.List;

/**
 * Picks a self-fetch point of a shop (extras "mall_id", "selected_id", "position" = the order
 * group). Returns the point under "delivery_point" with the "position" it was started for.
 */
public class DeliveryPointActivity extends AppCompatActivity implements DeliveryPointAdapter.OnPointSelectedListener {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_delivery_point_title);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        // If the request fails, no adapter is set and the list stays empty.
        BusinessApi.getInstance().getDeliveryPoints(getIntent().getStringExtra("mall_id"), new BusinessApi.ApiCallback<List<DeliveryPoint>>() {
            @Override
            public void onSuccess(List<DeliveryPoint> points) {
                DeliveryPointAdapter adapter = new DeliveryPointAdapter(points, DeliveryPointActivity.this);
                // The current choice, passed in "selected_id", is handed to the adapter. A missing
                // extra gives null.
                adapter.setSelectedId(getIntent().getStringExtra("selected_id"));
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(DeliveryPointActivity.this, t);
            }
        });
    }

    @Override
    public void onPointSelected(DeliveryPoint point) {
        Intent data = new Intent();
        data.putExtra("delivery_point", point);
        // "position" is sent back unchanged, or 0 when it was absent, so the caller can tell which
        // order group the point is for.
        data.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
