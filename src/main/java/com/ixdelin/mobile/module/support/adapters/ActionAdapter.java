/*
 * Supplies a fixed set of action items, each an icon with a label, to an adapter view. Each row is
 * inflated once, and its holder is reused through the view's tag.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.support.R;

public class ActionAdapter extends BaseAdapter {

    private Context context;
    private String[] labels;
    private int[] iconIds;

    public ActionAdapter(Context context) {
        this.context = context;
        // The icon order sets the item order. Labels are matched by index, so the string array
        // needs at least as many entries as there are icons.
        iconIds = new int[]{R.mipmap.ic_im_photograph, R.mipmap.ic_im_picture, R.mipmap.ic_service_file_send};
        labels = this.context.getResources().getStringArray(R.array.support_action_txt);
    }

    @Override
    public int getCount() {
        // The count comes from the icon array, giving three items.
        return iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id, boxed as an Integer.
        return iconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder holder;
        // A fresh row stores its holder in the tag; a recycled row reuses it, and only the icon
        // and label change.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msupport_item_emoji_action, parent, false);
            holder = new ActionViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ActionViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(iconIds[position]);
        holder.label.setText(labels[position]);

        return convertView;
    }

    static class ActionViewHolder {
        ImageView icon;
        TextView label;
    }
}
