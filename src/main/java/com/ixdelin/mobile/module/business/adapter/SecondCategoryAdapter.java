/*
 * Shows second-level categories as cells that each hold an icon and a name. Every icon is loaded
 * through Universal Image Loader from a URL resized to a square of imageSize, with a placeholder
 * shown while loading and on failure. Tapping a cell opens that category's web page. The list may
 * be null, which shows nothing, and setCategories swaps it and redraws. MultiItemAdapter uses this
 * adapter for its nested three-column category grid.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LinkUtils;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;

public class SecondCategoryAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Used as both the width and the height passed to the URL resizer.
     */
    private int imageSize = 70;

    private List<SecondCategory> categories;

    /**
     * Built once in the constructor and shared by every cell. It caches in memory and on disk,
     * shows def_item while loading and on failure, and decodes as RGB_565.
     */
    private DisplayImageOptions imageOptions;

    public SecondCategoryAdapter(Context context, List<SecondCategory> categories) {
        this.categories = categories;
        this.context = context;
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.def_item)
                .showImageOnLoading(R.drawable.def_item)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before its data arrives.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SecondCategoryViewHolder) holder, position);
    }

    public SecondCategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one.
        return new SecondCategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbusiness_item_third_category_child_view, parent, false));
    }

    public void bindItem(SecondCategoryViewHolder holder, int position) {
        // Declared final so the click listener can capture it. The listener is replaced on every
        // bind, so a recycled cell opens the category it currently shows.
        final SecondCategory category = categories.get(position);
        // The icon URL is resized to imageSize by imageSize before loading, here 70 by 70.
        ImageLoader.getInstance().displayImage(ImageUrlUtils.getResizedUrl(context, category.getIcon(),
                imageSize, imageSize),
                holder.icon, imageOptions);
        holder.nameText.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUtils.openLink(context, "https://".concat("www.store.example")
                        .concat("/mall/platform/category/")
                        .concat(String.valueOf(category.getId())));
            }
        });
    }

    public void setCategories(List<SecondCategory> categories) {
        // Every cell is redrawn because the new list may differ at any position or in length.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public class SecondCategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView nameText;

        public SecondCategoryViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.category_icon);
            nameText = (TextView) itemView.findViewById(R.id.category_name);
        }
    }
}
