/*
 * Feeds a ViewPager with banner images and reports an almost unbounded page count, so swiping
 * keeps cycling through the list. Each page is a new ImageView made in instantiateItem, filled
 * later by Picasso with a placeholder shown first, then added to the container and returned as its
 * own page key. destroyItem removes that same view, and isViewFromObject matches views by
 * identity.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Kept as given, not copied, so changes the caller makes to the list show up once the pager is
     * told of them.
     */
    private List<NewBanner> banners;

    public BannerPagerAdapter(Context context, List<NewBanner> banners){
        this.context = context;
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // practically endless paging; positions wrap around the banner list (none without banners)
    @Override
    public int getCount() {
        return banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged, so a changed banner list is picked up.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position wraps onto the list. With 3 banners, position 7 shows banner 1. An empty
        // list has no pages, so it never comes here.
        int childPosition = position % banners.size();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = banners.get(childPosition).getBannerImageUrl();
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, url, -1, 160)).placeholder(R.mipmap.def_item_details).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
