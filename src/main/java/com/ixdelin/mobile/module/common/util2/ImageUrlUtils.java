package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.R;

/**
 * Image addresses on the image server.
 */
public class ImageUrlUtils {

    /**
     * The picture resized by the image server to width x height; a side of -1 or 0 is left free.
     * Null for no picture, so the image loader shows its placeholder.
     */
    public static String getResizedUrl(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuilder sized = new StringBuilder(getFullUrl(url));
        sized.append(sized.indexOf("?") < 0 ? "?" : "&").append("imageView=1");
        if (width > 0) {
            sized.append("&w=").append(width);
        }
        if (height > 0) {
            sized.append("&h=").append(height);
        }
        return sized.toString();
    }

    /** A path the server gave without host is made absolute on the server address. */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        String server = AppContext.getInstance().getString(R.string.server_url);
        return server + (url.startsWith("/") ? url.substring(1) : url);
    }
}
