/*
 * Declares the header, footer, area and load-state hooks that product-list adapters add to
 * RecyclerView.Adapter, so callers can drive any of them through one type.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BaseProductAdapter extends RecyclerView.Adapter{

    public abstract void setArea(Object area);

    public abstract void setHeaderVisible(boolean visible);

    public abstract void clearArea();

    public abstract boolean isHeader(int position);

    public abstract boolean isFooter(int position);

    public abstract void setLoadState(int state);

}
