/*
 * Builds a plain vertical RecyclerView in code, requests the addresses once, and attaches an
 * AddressAdapter over the returned list when it arrives.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.AddressAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.List;

/**
 * The address picker: the user's delivery addresses; AddressAdapter returns the one tapped under
 * "address".
 */
public class AddressListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_address_list_title);
        // There is no layout file; this list is the whole content view.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        BusinessApi.getInstance().getAddresses(new BusinessApi.ApiCallback<List<Address>>() {
            @Override
            public void onSuccess(List<Address> addresses) {
                // The adapter is set only on success. Until then, and after a failure, the list
                // shows nothing.
                recyclerView.setAdapter(new AddressAdapter(AddressListActivity.this, addresses));
            }

            @Override
            public void onFail(Throwable t) {
                // A failure only reports the error; nothing retries the request.
                LogUtils.showError(AddressListActivity.this, t);
            }
        });
    }
}
