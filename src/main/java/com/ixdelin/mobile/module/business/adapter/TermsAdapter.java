/*
 * Shows a list of terms in a RecyclerView, each row with a title, its text, and an icon tinted
 * with the primary color. The tint never depends on the term, so it is applied once when a holder
 * is created. Binding then only sets the title and the text. The context given to the constructor
 * is stored but not read by any method shown.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.TermsInfo;

import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter {

    private List<TermsInfo> terms;
    private Context context;

    public TermsAdapter(Context context, List<TermsInfo> terms) {
        this.context = context;
        this.terms = terms;
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    public TermsViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_service_bottom_sheet, null);
        return new TermsViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TermsViewHolder) holder, position);
    }

    /**
     * The term's title goes to the title view and its text to the subtitle view; nothing else in
     * the row changes per position.
     */
    public void bindHolder(TermsViewHolder holder, int position) {
        TermsInfo term = terms.get(position);
        holder.titleView.setText(term.getTitle());
        holder.subtitleView.setText(term.getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class TermsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;

        public TermsViewHolder(View rootView) {
            super(rootView);
            titleView = (TextView) rootView.findViewById(R.id.service_title);
            subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
            ImageView icon = (ImageView) rootView.findViewById(R.id.service_icon);
            Drawable drawable = icon.getDrawable();
            // mutate keeps this row's tint from reaching other views that share the same drawable
            // resource.
            drawable.mutate();
            drawable.setColorFilter(rootView.getContext().getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);
            icon.setImageDrawable(drawable);
        }
    }
}
