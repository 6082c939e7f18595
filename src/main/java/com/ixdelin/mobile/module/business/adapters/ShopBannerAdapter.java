/*
 * Pages shop banners through a ViewPager, one stretched ImageView per banner. instantiateItem
 * builds the image, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject matches by identity and destroyItem removes. Tapping a banner opens a link
 * chosen by the banner's type.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ShopBanner;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LinkUtils;

import java.util.List;

public class ShopBannerAdapter extends PagerAdapter {

    private Context context;
    private List<ShopBanner> banners;

    public ShopBannerAdapter(Context context, List<ShopBanner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // FIT_XY stretches the image to fill the page whatever its aspect ratio.
        final ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        final String imageUrl = banners.get(position).getBannerImageUrl();
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, imageUrl, -1, 160))
                .placeholder(R.drawable.def_item_details)
                .into(view);
        // Adding the view here and returning it below is what lets destroyItem remove the same
        // object later.
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 links to the banner's category page by the category object id, type 2 to
                // its mall page by the mall id; any other type does nothing on tap. The banner
                // name goes along with the link.
                if(banners.get(position).getBannerTypes() == 1){
                    LinkUtils.openLink(context, "https://www.shop.example/mallshop/category/" + banners.get(position).getCategory().getObjectId(), banners.get(position).getBannerName());
                }
                else if(banners.get(position).getBannerTypes() == 2){
                    LinkUtils.openLink(context, "https://www.shop.example/mall/" + banners.get(position).getMall().getId(), banners.get(position).getBannerName());
                }
            }
        });
        return view;
    }
}
