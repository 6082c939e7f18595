package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ExpressAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.common.util2.LogUtils;

/**
 * The shipment of an order (extra "id"): the express company and number, and the tracking steps
 * in a timeline (ExpressAdapter), newest first.
 */
public class OrderExpressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_express_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView numberView = new TextView(this);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        root.addView(numberView);
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        BusinessApi.getInstance().getExpress(getIntent().getStringExtra("id"), new BusinessApi.ApiCallback<ExpressInfo>() {
            @Override
            public void onSuccess(ExpressInfo info) {
                numberView.setText(getString(R.string.activity_express_number, info.getCompanyName(), info.getExpressNum()));
                recyclerView.setAdapter(new ExpressAdapter(info.getData(), OrderExpressActivity.this));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(OrderExpressActivity.this, t);
            }
        });
    }
}
