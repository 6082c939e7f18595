/*
 * Lists saved addresses in a RecyclerView inside an activity that picks an address. Tapping a row
 * hands that `Address` back to the caller as the activity result, under the extra `address`, and
 * closes the activity.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    private Activity activity;
    private List<Address> addresses;

    /**
     * A null list becomes an empty one, so `getItemCount` returns 0 instead of failing. A non-null
     * list is kept by reference, not copied.
     */
    public AddressAdapter(Activity activity, List<Address> data) {
        this.activity = activity;
        if (data == null) {
            addresses = new ArrayList<>();
        } else {
            addresses = data;
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, final int position) {
        final Address address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.telView.setText(address.getTel());
        // Building and street are joined with no separator, e.g. "Block A" and "Main St" give
        // "Block AMain St". A null building shows the street alone.
        holder.addressView.setText(address.getBuilding() == null ? address.getStreet() : address.getBuilding() + address.getStreet());
        // The listener is set again on every bind, so a recycled row always returns the address at
        // its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // Sets `RESULT_OK` with the chosen address before `finish()`, so the starting
                // activity receives it in its result callback.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * Caches the row's text views once per holder so binding does no view lookups.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameView;
        TextView telView;
        TextView addressView;

        public AddressViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.name);
            telView = (TextView) view.findViewById(R.id.tel);
            addressView = (TextView) view.findViewById(R.id.address_detail);
        }
    }
}
