package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.common.activities.WebActivity;

/**
 * Opens a link in the app's web screen.
 */
public class LinkUtils {

    public static void openLink(Context context, String url) {
        openLink(context, url, null);
    }

    public static void openLink(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        intent.putExtra(WebActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }
}
