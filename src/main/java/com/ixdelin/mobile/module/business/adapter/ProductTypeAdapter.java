/*
 * Lists product categories, each row with a round icon and a title. Tapping a row hands its
 * category to the ProductTypeCallback given at construction. onBindViewHolder passes the item,
 * callback and context to the holder's bind, which does all the per-row work: loading the icon,
 * setting the title and installing the click listener.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.callback.ProductTypeCallback;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.util2.CircleTransformation;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.List;

public class ProductTypeAdapter extends RecyclerView.Adapter {

    private List<ProductType> types;
    private ProductTypeCallback listener;
    private Context context;

    public ProductTypeAdapter(List<ProductType> types, ProductTypeCallback listener, Context context) {
        this.types = types;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return types.size();
    }

    public ProductTypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_all_product_type, parent, false);
        ProductTypeViewHolder viewHolder = new ProductTypeViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProductTypeViewHolder) holder, position);
    }

    public void bindHolder(ProductTypeViewHolder holder, int position) {
        // Positions index the list directly, since there are no header or footer rows.
        holder.bind(types.get(position), listener, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    public static class ProductTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ProductTypeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.type_icon);
            title = (TextView) itemView.findViewById(R.id.type_title);
        }

        public void bind(final ProductType type, final ProductTypeCallback callback, Context context) {

            // The icon is requested resized to 48 by 48 and cropped to a circle, with def_category
            // as the placeholder and the error image.
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, type.getIcon(), 48, 48))
                    .transform(new CircleTransformation())
                    .placeholder(R.drawable.def_category)
                    .error(R.drawable.def_category)
                    .into(icon);
            title.setText(type.getTitle());

            // The listener is replaced on every bind, so a recycled row reports the category it
            // now shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.select(type);
                }
            });
        }
    }
}
