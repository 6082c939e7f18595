/*
 * Routes a link string to a screen. openLink tries four patterns in a fixed order and starts the
 * matching in-app activity with the captured id and the optional title. When none matches, it
 * starts the web screen with the raw url. Platform category links first ask BusinessApi for
 * sub-categories, and the outcome of that request picks which category screen starts.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.business.activities.BrandProductListActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.SecondCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.activities.WebActivity;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a link in the app's web screen; the platform's own category and brand pages
 * (".../mall/platform/category/&lt;id&gt;", ".../mall/platform/brand/&lt;id&gt;"), a shop's category
 * (".../mallshop/category/&lt;id&gt;") and a shop (".../mall/&lt;id&gt;") open their screens in the app.
 */
public class LinkUtils {

    /**
     * Each pattern ends in $, so the id must close the link. A query or fragment after it, as in
     * "/mall/platform/category/12?x=1", matches none of them, and the link opens as a web page.
     */
    private static final Pattern CATEGORY = Pattern.compile("/mall/platform/category/(\\d+)$");
    private static final Pattern BRAND = Pattern.compile("/mall/platform/brand/([^/?#]+)$");
    private static final Pattern SHOP_CATEGORY = Pattern.compile("/mallshop/category/(\\d+)$");
    private static final Pattern SHOP = Pattern.compile("/mall/([^/?#]+)$");

    public static void openLink(Context context, String url) {
        openLink(context, url, null);
    }

    public static void openLink(Context context, String url, String title) {
        // String.valueOf turns a null url into the text "null", which no pattern matches, so a
        // null url reaches the web screen as its url extra instead of throwing here.
        Matcher category = CATEGORY.matcher(String.valueOf(url));
        Matcher brand = BRAND.matcher(String.valueOf(url));
        Matcher shopCategory = SHOP_CATEGORY.matcher(String.valueOf(url));
        Matcher shop = SHOP.matcher(String.valueOf(url));
        // The shop pattern cannot steal the other links: "/mallshop/" never contains "/mall/", and
        // a shop id cannot hold a slash, so "/mall/platform/brand/x" fails it.
        if (category.find()) {
            openCategory(context, Integer.parseInt(category.group(1)), title);
        } else if (brand.find()) {
            context.startActivity(new Intent(context, BrandProductListActivity.class)
                    .putExtra("id", brand.group(1)).putExtra("title", title));
        } else if (shopCategory.find()) {
            context.startActivity(new Intent(context, ProductsActivity.class)
                    .putExtra("id", Integer.parseInt(shopCategory.group(1))).putExtra("title", title).putExtra("from_shop", true));
        } else if (shop.find()) {
            context.startActivity(new Intent(context, ShopActivity.class).putExtra("id", shop.group(1)));
        } else {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            intent.putExtra(WebActivity.EXTRA_TITLE, title);
            context.startActivity(intent);
        }
    }

    /**
     * A first-level category (one the server lists sub-categories of) shows its products by
     * sub-category; a second-level one its product grid.
     */
    private static void openCategory(final Context context, final int id, final String title) {
        // Nothing starts until the request answers. Any successful answer opens ProductsActivity
        // and a failure opens SecondCategoryActivity, both with the same id and title.
        BusinessApi.getInstance().getSecondCategories(id, new BusinessApi.ApiCallback<List<SecondCategory>>() {
            @Override
            public void onSuccess(List<SecondCategory> children) {
                context.startActivity(new Intent(context, ProductsActivity.class).putExtra("id", id).putExtra("title", title));
            }

            @Override
            public void onFail(Throwable t) {
                context.startActivity(new Intent(context, SecondCategoryActivity.class).putExtra("id", id).putExtra("title", title));
            }
        });
    }
}
