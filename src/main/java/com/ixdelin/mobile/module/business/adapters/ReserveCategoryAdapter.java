/*
 * Shows reserve categories in a RecyclerView, each row an image and a name, in either a small or a
 * big row layout chosen once in the constructor. onCreateViewHolder hands off to createHolder,
 * which inflates the chosen layout and records the parent's context. onBindViewHolder hands off to
 * bindItem, which loads the icon at a size matching the layout, sets the title and makes the row
 * open the category detail screen.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.reverse.activities.ReserveCategoryDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class ReserveCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Set in createHolder from the parent, not in the constructor, so bindItem and the click
     * handlers rely on a holder having been created first, which RecyclerView always does before
     * it binds.
     */
    private Context context;
    private boolean useSmallLayout;
    /**
     * Kept by reference, so getItemCount and bindItem read the caller's list directly and see its
     * changes after a notify call.
     */
    private List<ReserveCategory> categories;

    public ReserveCategoryAdapter(boolean useSmallLayout, final List<ReserveCategory> data) {
        this.useSmallLayout = useSmallLayout;
        this.categories = data;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The holder looks up the same ids, pic and title, in either layout, so one holder type serves
     * both sizes.
     */
    public ReserveCategoryViewHolder createHolder(final ViewGroup parent, final int viewType) {
        context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view;
        if (useSmallLayout) {
            view = inflater.inflate(R.layout.mbusiness_item_area_select_small, parent, false);
        } else {
            view = inflater.inflate(R.layout.mbusiness_item_area_select_big, parent, false);
        }
        final ReserveCategoryViewHolder viewHolder = new ReserveCategoryViewHolder(view);
        return viewHolder;
    }

    public void bindItem(final ReserveCategoryViewHolder holder, int position) {
        final ReserveCategory category = categories.get(position);
        if (useSmallLayout) {
            // The requested image size follows the layout: 140 by 90 for small rows and 350 by 180
            // for big rows, with the default drawable shown until the load finishes.
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, category.getIcon(), 140, 90))
                    .placeholder(R.drawable.def_item)
                    .into(holder.icon);
        } else {
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, category.getIcon(), 350, 180))
                    .placeholder(R.drawable.def_item)
                    .into(holder.icon);
        }
        holder.title.setText(category.getName());
        // The listener captures this row's category, so rebinding a recycled holder replaces it
        // with a listener for the new category.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReserveCategoryDetailActivity.class);
                // The detail screen receives the category id under boutique_id, its name under
                // title, and true under second_category_form_home.
                intent.putExtra("boutique_id", category.getId());
                intent.putExtra("title", category.getName());
                intent.putExtra("second_category_form_home", true);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ReserveCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class ReserveCategoryViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView title;

        public ReserveCategoryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.pic);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

}
