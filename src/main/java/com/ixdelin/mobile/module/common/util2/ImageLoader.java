/*
 * Hands out one shared ImageLoader whose methods each start a Picasso request for a file, a
 * resource id or a URL, always on the application context from AppContext. Callers add sizing or
 * placeholders to the returned RequestCreator and finish it with into(view).
 */
package com.ixdelin.mobile.module.common.util2;

import com.ixdelin.mobile.module.common.AppContext;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads pictures into views through Picasso: ImageLoader.getInstance().loadUrl(url).into(view).
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Synchronized, so two threads calling at once cannot each create their own instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public RequestCreator loadFile(File file) {
        return Picasso.with(AppContext.getInstance()).load(file);
    }

    public RequestCreator loadResource(int resId) {
        return Picasso.with(AppContext.getInstance()).load(resId);
    }

    public RequestCreator loadUrl(String url) {
        return Picasso.with(AppContext.getInstance()).load(url);
    }
}
