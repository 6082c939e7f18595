/*
 * Shows a shop's customer service. onCreate makes a bare RecyclerView the whole screen and asks
 * ApiClient for support/services with the mall id. When the reply comes, it hands the hotline, the
 * agent list and the mall id to CustomerServiceAdapter.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.adapters.CustomerServiceAdapter;
import com.ixdelin.mobile.module.support.models.CustomerService;

import java.util.List;

import okhttp3.Request;

/**
 * A shop's customer service (extra "mall_id"): its hotline and agents, loaded from the server; an
 * agent opens the chat.
 */
public class CustomerServiceActivity extends BaseActivity {

    /** The server's answer: the hotline and the agents. */
    static class Services {
        /**
         * ApiClient.call decodes these fields from the reply using Services.class, so their names
         * must match the reply's keys.
         */
        String phone;
        List<CustomerService> results;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.msupport_customer_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Declared final so the anonymous callback below can use it; it is passed on to the
        // adapter.
        final String mallId = getIntent().getStringExtra("mall_id");
        final RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        ApiClient api = ApiClient.getInstance();
        api.call(new Request.Builder().url(api.url("support/services").addQueryParameter("mallId", mallId).build()).build(),
                Services.class, new ApiClient.ApiCallback<Services>() {
                    @Override
                    public void onSuccess(Services services) {
                        list.setAdapter(new CustomerServiceAdapter(CustomerServiceActivity.this, services.phone, services.results, mallId));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the error is shown and the list gets no adapter, so the
                        // screen stays empty.
                        LogUtils.showError(CustomerServiceActivity.this, e);
                    }
                });
    }
}
