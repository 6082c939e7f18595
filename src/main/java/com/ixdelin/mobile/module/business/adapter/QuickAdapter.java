/*
 * Supplies one page of quick-entry shortcuts, each with a name and an image, to an AdapterView.
 * The constructor copies only that page's slice of the full list. getView reuses convertView and
 * keeps its views in a QuickViewHolder stored as the view's tag.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.ArrayList;

public class QuickAdapter extends BaseAdapter {
    private ArrayList<Quick> quicks;

    private Context context;

    // keeps only the given page of up to 8 entries
    public QuickAdapter(Context context,ArrayList<Quick> quicks,int page) {
        this.context = context;
        // Page n covers indexes 8n to 8n+7. For 11 entries, page 1 keeps indexes 8 to 10 (3
        // items), and a page past the end keeps none.
        int start = page * 8;
        this.quicks = new ArrayList<>();

        for(int i = start ; i < start + 8 ; i ++) {
            if(i < quicks.size()) {
                this.quicks.add(quicks.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return quicks.size();
    }

    @Override
    public Object getItem(int position) {
        return quicks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions within this page.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuickViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.mbusiness_item_product_type, parent, false);
            holder = new QuickViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder in the tag, so no lookup is repeated.
            holder = (QuickViewHolder) convertView.getTag();
        }

        holder.title.setText(quicks.get(position).getQuickName());

        // The image is requested at 45 by 45 and has a placeholder but no error image.
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, quicks.get(position).getQuickImageUrl(),45,45))
                .placeholder(R.drawable.def_category).into(holder.image);

        return convertView;
    }

    static class QuickViewHolder {
        TextView title;
        ImageView image;
    }
}
