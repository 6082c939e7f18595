package com.ixdelin.mobile.module.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Square thumbnails of picture URLs for a grid; with maxCount only the first maxCount pictures show. */
public class PicGridAdapter extends BaseAdapter {

    private static final int THUMB_DP = 80;

    private final Context context;
    private final List<String> pics;
    private final int maxCount;

    public PicGridAdapter(Context context, List<String> pics) {
        this(context, pics, Integer.MAX_VALUE);
    }

    public PicGridAdapter(Context context, List<String> pics, int maxCount) {
        this.context = context;
        this.pics = pics;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : Math.min(pics.size(), maxCount);
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            int size = (int) (THUMB_DP * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, pics.get(position), THUMB_DP, THUMB_DP))
                .placeholder(CommonResources.mipmap.def_item).error(CommonResources.mipmap.def_item).into(image);
        return image;
    }
}
