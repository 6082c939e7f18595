/*
 * Shows categories in a RecyclerView as an icon and a name, and turns a tap on a row into a fetch
 * of that category through ReserveApi. The fetched category's flag picks the next screen: 0 opens
 * ReserveCategoryDetailActivity and any other value opens ReserveFirstCategoryActivity, both given
 * the id and name as "id" and "title". Every row's click handler shares the loading field, so
 * while one fetch is out, taps on any row are ignored.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.ReserveCategoryDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveFirstCategoryActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter  {

    private Context context;
    private List<ReserveCategory> categories;
    /**
     * True from the start of a category fetch until its callback ends. It is cleared after
     * startActivity on success, so taps that come before the next screen opens are still dropped,
     * or cleared right away on failure.
     */
    private boolean loading;

    /**
     * Passed as both width and height to ImageUrlUtils.getResizedUrl, so each icon is requested at
     * 75 by 75.
     */
    private int iconSize = 75;

    public CategoryAdapter(Context context, List<ReserveCategory> list) {
        this.context = context;
        this.categories = list;
    }

    /**
     * Does nothing while a fetch is pending, so quick repeated taps start at most one request and
     * one activity.
     */
    private void loadCategory(final String cateId) {

        if (!loading) {
            loading = true;
            ReserveApi.getInstance().getCategory(cateId, new ReserveApi.ReserveCallback<ReserveCategory>() {
                @Override
                public void onSuccess(final ReserveCategory category) {
                    // A Handler built with no arguments uses the looper of the thread running
                    // onSuccess, so the intent is built and started in a later message on that
                    // thread, not inside the callback itself.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            if (category.getFlag() == 0) {
                                intent = new Intent(context, ReserveCategoryDetailActivity.class);
                                intent.putExtra("id", category.getId());
                                intent.putExtra("title", category.getName());
                            } else {
                                intent = new Intent(context, ReserveFirstCategoryActivity.class);
                                intent.putExtra("id", category.getId());
                                intent.putExtra("title", category.getName());
                            }
                            context.startActivity(intent);
                            loading = false;
                        }
                    });

                }

                @Override
                public void onFail(Throwable e) {
                    loading = false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindCategory is never reached with it.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Every row uses the same layout, and viewType is not read.
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mreserve_item_second_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder.
        bindCategory((CategoryAdapter.CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryAdapter.CategoryViewHolder holder, int position) {
        final ReserveCategory category = categories.get(position);
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, category.getIcon(), iconSize, iconSize))
                .placeholder(R.drawable.def_item)
                .into(holder.icon);
        holder.name.setText(category.getName());
        // The listener is replaced on each bind, so a recycled row opens the category it now shows
        // and not its earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategory(category.getId());
            }
        });
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.category_icon);
            name = itemView.findViewById(R.id.category_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }
}
