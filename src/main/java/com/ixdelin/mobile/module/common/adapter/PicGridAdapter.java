/*
 * Turns a list of picture URLs into square, center-cropped ImageViews of 80dp for a grid, loading
 * each through Picasso at a URL resized to the cell's pixel size.
 */
package com.ixdelin.mobile.module.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The pictures of a review as square thumbnails, at most max of them when a max is given.
 */
public class PicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> pics;
    private final int max;

    public PicGridAdapter(Context context, List<String> pics) {
        // Integer.MAX_VALUE lifts the cap, since min then always yields the list size.
        this(context, pics, Integer.MAX_VALUE);
    }

    public PicGridAdapter(Context context, List<String> pics, int max) {
        this.context = context;
        this.pics = pics;
        this.max = max;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; five pictures with max 3 give three cells, the first three.
        return pics == null ? 0 : Math.min(pics.size(), max);
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        int size = PriceUtils.dpToPx(context, 80);
        // Only new views need the size and scale type; recycled ones already have them.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = ImageUrlUtils.getResizedUrl(context, getItem(position), size, size);
        // With no resized URL nothing loads, so a recycled view keeps whatever it last showed.
        if (url != null) {
            Picasso.with(context).load(url).into(imageView);
        }
        return imageView;
    }
}
