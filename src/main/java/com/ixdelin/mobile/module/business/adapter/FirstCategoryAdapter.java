/*
 * Shows a list of product types in which exactly one row is highlighted as selected. The
 * highlighted row gets a visible tag, the highlight text color and a white background. Every other
 * row hides the tag and uses the main text and background colors. A tap on a row, handled inside
 * the view holder, moves the selection, redraws all rows and then tells the optional listener. The
 * first row is selected until the user taps another.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

public class FirstCategoryAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Index of the highlighted row. It starts at 0, so the first type is highlighted before any
     * tap, and only a row click changes it.
     */
    private int selectedPosition = 0;

    private List<ProductType> types;

    /**
     * Optional; while it is null, a tap changes only the highlight.
     */
    OnItemClickListener listener;

    public FirstCategoryAdapter(Context context, List<ProductType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getItemCount() {
        // The types list must not be null, since it is used here without a check.
        return types.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever builds FirstCategoryViewHolder
        // instances.
        bindItem((FirstCategoryViewHolder) holder, position);
    }

    public FirstCategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FirstCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_first,
                parent, false));
    }

    public void bindItem(FirstCategoryViewHolder holder, int position) {
        ProductType type = types.get(position);
        holder.nameText.setText(type.getTitle());

        // Both branches set the tag, text color and background, so a recycled holder never keeps
        // the look of the row it showed before.
        if (position == selectedPosition) {
            holder.selectTag.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.selectTag.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public class FirstCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        View selectTag;

        public FirstCategoryViewHolder(View itemView) {
            super(itemView);

            selectTag = itemView.findViewById(R.id.type_model_select_tag);
            nameText = (TextView) itemView.findViewById(R.id.type_model_type_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // reflects the row's current place in the adapter.
                    int position = getAdapterPosition();

                    // A tap on the row that is already selected changes nothing and does not reach
                    // the listener.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        // A full redraw is used because both the old and the new row must change
                        // their look; for example, moving the selection from 0 to 2 unhighlights
                        // row 0 and highlights row 2.
                        notifyDataSetChanged();

                        if (listener != null) {
                            // The listener runs after the highlight is updated and receives the
                            // newly selected position.
                            listener.onItemClick(view, selectedPosition);
                        }
                    }
                }
            });
        }
    }
}
