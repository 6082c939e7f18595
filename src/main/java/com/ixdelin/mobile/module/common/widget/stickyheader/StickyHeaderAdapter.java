package com.ixdelin.mobile.module.common.widget.stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Headers over a RecyclerView's rows, drawn by StickyHeaderDecoration: rows with the same header id
 * share one header, which sticks to the top while its rows scroll under it.
 */
public interface StickyHeaderAdapter {

    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
