/*
 * Fills a row for each store with an icon, a numbered name, an address and a phone summary.
 * getView reuses the recycled row it is given and takes its StoreViewHolder from the view's tag,
 * so findViewById runs only when a row is first inflated, while the contents are rebound on every
 * call.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReserveStore> stores;

    public StoreAdapter(Context context, ArrayList<ReserveStore> list) {
        this.context = context;
        this.stores = list;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_store, parent, false);
            holder = new StoreViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_store_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_store_name);
            holder.tel = (TextView) convertView.findViewById(R.id.item_store_tel);
            holder.address = (TextView) convertView.findViewById(R.id.item_store_address);
            convertView.setTag(holder);
        } else {
            holder = (StoreViewHolder) convertView.getTag();
        }
        final ReserveStore store = stores.get(position);
        // Requested at 86 by 86; def_item shows while loading and stays if the load fails.
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, store.getPic(), 86, 86))
                .placeholder(R.drawable.def_item)
                .error(R.drawable.def_item)
                .into(holder.icon);
        // Numbering is 1-based, so the first store reads "1." followed by its name.
        holder.name.setText((position + 1) + "." + store.getName());
        holder.address.setText(String.format(context.getString(R.string.fragment_store_address), store.getAddress()));
        if (!TextUtils.isEmpty(store.getTels())) {
            // Numbers are comma separated. A single one is shown as it is; for several, the first
            // and the count fill the tel format, so "a,b,c" gives "a" and 3. split drops trailing
            // empty strings, so "a," counts as one number.
            String[] tels = store.getTels().split(",");
            if (tels.length == 1) {
                holder.tel.setText(tels[0]);
            } else {
                String all = String.format(context.getString(R.string.fragment_store_tel), tels[0], tels.length);
                holder.tel.setText(all);
            }
        } else {
            // Null or empty tels show the none text.
            holder.tel.setText(context.getString(R.string.fragment_store_none));
        }
        return convertView;
    }

    static class StoreViewHolder {
        ImageView icon;
        TextView name;
        TextView tel;
        TextView address;
    }
}
