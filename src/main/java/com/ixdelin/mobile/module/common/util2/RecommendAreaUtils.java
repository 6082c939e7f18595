/*
 * Maps a recommend-area key to its display title from string resources, with a shared default
 * title for every key not listed.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

/**
 * The default title of a recommend area, by its key (home_area_01, shop_cart...).
 */
public class RecommendAreaUtils {

    public static String getTitle(Context context, String recommendArea) {
        // Keys are compared with literal.equals, so null and unlisted keys such as "home_area_01"
        // keep this default instead of throwing.
        int titleRes = R.string.recommend_area_default;
        if ("home_area_panic".equals(recommendArea)) {
            titleRes = R.string.recommend_area_panic;
        } else if ("home_area_group".equals(recommendArea)) {
            titleRes = R.string.recommend_area_group;
        } else if ("shop_cart".equals(recommendArea)) {
            titleRes = R.string.recommend_area_shop_cart;
        } else if ("search_result".equals(recommendArea)) {
            titleRes = R.string.recommend_area_search_result;
        }
        return context.getString(titleRes);
    }
}
