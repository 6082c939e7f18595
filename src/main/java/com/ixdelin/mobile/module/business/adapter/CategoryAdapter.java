/*
 * Shows one page of a paged category grid. The constructor copies that page's slice of the full
 * category list into its own list, and getView binds each category's name and icon into a row. A
 * view holder kept in the row's tag saves repeated findViewById calls when a row is reused.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ShopCategory;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private ArrayList<ShopCategory> categories;
    private Context context;

    public CategoryAdapter(Context context,ArrayList<ShopCategory> fullCategories,int page) {
        this.context = context;
        this.categories = new ArrayList<>();
        // each page shows up to 8 categories
        int beginIndex = page * 8;
        int endIndex = beginIndex + 8;
        for (;beginIndex < endIndex;beginIndex++){
            // Indices past the list's end are skipped, so the last page can be short. With 19
            // categories, page 2 covers indices 16 to 23 and keeps only 16, 17 and 18; a page
            // wholly past the end has no items.
            if (beginIndex < fullCategories.size()){
                categories.add(fullCategories.get(beginIndex));
            }
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A row is inflated only when no recycled one is given; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_type, parent, false);
            holder = new CategoryViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.title);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        holder.nameText.setText(categories.get(position).getName());
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, categories.get(position).getIcon(), 45, 45)).placeholder(R.mipmap.def_category).into(holder.iconImage);
        return convertView;
    }

    static class CategoryViewHolder {
        TextView nameText;
        ImageView iconImage;
    }
}
