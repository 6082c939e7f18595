/*
 * Lists the stores that serve an item in a grid and opens a tapped store on the map. onCreateView
 * sets the click handler first, then asks ReserveApi.getStores for the item id taken from the
 * arguments. The grid gets a StoreAdapter, and so rows to tap, only once the reply arrives. On
 * failure the error is only logged and the grid stays empty.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.StoreAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.store.activities.StoreMapActivity;
import com.ixdelin.mobile.module.store.models.Store;

import java.util.ArrayList;

/**
 * The item screen's stores page: the stores of the item of argument "id"; a tapped store opens
 * its place on the map.
 */
public class ReserveStoresFragment extends Fragment {

    public static ReserveStoresFragment newInstance(String itemId) {
        Bundle args = new Bundle();
        args.putString("id", itemId);
        ReserveStoresFragment fragment = new ReserveStoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GridView storesView = (GridView) inflater.inflate(R.layout.mreserve_fragment_stores, container, false);
        storesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the grid's adapter to return a ReserveStore from
                // getItemAtPosition.
                ReserveStore reserveStore = (ReserveStore) parent.getItemAtPosition(position);
                // StoreMapActivity takes a Store, so the reservation store is copied into one
                // field by field. Only the name, address and coordinates are set, and categoryIds
                // stays null.
                Store store = new Store();
                store.setName(reserveStore.getName());
                store.setAddress(reserveStore.getAddress());
                store.setLatitude(reserveStore.getLatitude());
                store.setLongitude(reserveStore.getLongitude());
                // Store is Serializable, which lets it travel as the intent extra under the key
                // intent_store_key.
                startActivity(new Intent(getActivity(), StoreMapActivity.class).putExtra("intent_store_key", store));
            }
        });
        ReserveApi.getInstance().getStores(getArguments().getString("id"), new ReserveApi.ReserveCallback<ArrayList<ReserveStore>>() {
            @Override
            public void onSuccess(ArrayList<ReserveStore> stores) {
                storesView.setAdapter(new StoreAdapter(storesView.getContext(), stores));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("stores: " + t);
            }
        });
        return storesView;
    }
}
