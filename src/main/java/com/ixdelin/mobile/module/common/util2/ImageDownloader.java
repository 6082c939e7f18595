/*
 * Downloads images into app-private files and hands the decoded bitmaps to listeners. One
 * process-wide instance holds the application context, a list of pending URLs and a map from URL
 * to waiting listeners. loadBitmap answers straight from the file cache when it can; otherwise it
 * records the URL and listener and hands a task to a single worker thread. That task fetches the
 * head URL, writes the bytes to a file named after the URL's last segment, then calls and clears
 * that URL's listeners under the instance lock before removing the URL from the list.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageDownloader {

    public interface OnBitmapLoadedListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * The application context set by the first getInstance call and kept afterwards.
     */
    private Context context;
    /**
     * URLs waiting to be fetched, in request order; the head entry is the one currently
     * downloading.
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Listeners for each URL, all called and then removed together when that URL's download ends,
     * whether it succeeded or not.
     */
    private Map<String, List<OnBitmapLoadedListener>> callbacks = new HashMap<>();
    private ExecutorService executor;

    private static ImageDownloader instance;

    private ImageDownloader(){}

    public static ImageDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloader();
        }

        // Storing the application context keeps the singleton from holding a reference to an
        // activity.
        if (instance.context == null) {
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    public synchronized void loadBitmap(final String url, OnBitmapLoadedListener listener) {
        // A cache hit calls the listener, if any, straight away on the caller's thread.
        if (isCached(context, url)) {
            if (listener != null) {
                listener.onLoaded(BitmapFactory.decodeFile(getCachedFile(context, url).getAbsolutePath()));
            }
            return;
        }

        if (!pendingUrls.contains(url)) {
            pendingUrls.add(url);
        }

        if (listener != null) {
            // A listener for a URL that is already waiting joins that URL's list, so a single
            // download serves all of them.
            if (instance.callbacks.containsKey(url)) {
                instance.callbacks.get(url).add(listener);
            } else {
                List<OnBitmapLoadedListener> listeners = new ArrayList<>();
                listeners.add(listener);
                instance.callbacks.put(url, listeners);
            }
        }

        if (executor == null) {
            // A single worker thread means downloads run strictly one after another.
            executor = Executors.newSingleThreadExecutor();
        }

        // Each request queues a task that takes whatever URL is first in the list. A repeated
        // request queues a task too, which finds the list empty and does nothing.
        processNext();
    }

    private void processNext() {
        if (pendingUrls.size() > 0) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The head entry is removed only after the download finishes, so the same
                        // URL stays visible to requests made meanwhile.
                        String url;
                        synchronized (ImageDownloader.this) {
                            if (pendingUrls.isEmpty()) {
                                return;
                            }
                            url = pendingUrls.get(0);
                        }
                        downloadImage(url);
                        synchronized (ImageDownloader.this) {
                            pendingUrls.remove(0);
                        }
                    }
                });
            } catch (final RejectedExecutionException e) {
                e.printStackTrace();
                LogUtils.log("thread pool rejected error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread, so listeners for freshly fetched images are called there and not
     * on the caller's thread.
     */
    private String downloadImage(String url) {
        HttpURLConnection urlConnection = null;
        FileOutputStream outputStream = null;
        String filename = getFileName(url);
        File file = context.getFileStreamPath(filename);
        try {
            if (file != null && file.exists()) {
                synchronized (this) {
                    if (callbacks.containsKey(url)) {
                        for (OnBitmapLoadedListener listener : callbacks.get(url)) {
                            listener.onLoaded(null);
                        }

                        callbacks.remove(url);
                    }
                }
                return null;
            }

            // Fetches the address that ImageUrlUtils.getResizedUrl builds with 80 and 80, but
            // stores the result under the original URL's file name.
            final URL resizedUrl = new URL(ImageUrlUtils.getResizedUrl(context, url, 80, 80));
            urlConnection = (HttpURLConnection) resizedUrl.openConnection();
            final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

            int b;
            // Copies one byte per read; the 8 KB buffer keeps each read from going to the
            // connection directly.
            while ((b = in.read()) != -1) {
                outputStream.write(b);
            }

            synchronized (this) {
                if (callbacks.containsKey(url)) {
                    for (OnBitmapLoadedListener listener : callbacks.get(url)) {
                        listener.onLoaded(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }

                    callbacks.remove(url);
                }
            }

            return filename;
        } catch (final IOException e) {
            LogUtils.log("download " + url + " error");
            // A partly written file is deleted so that isCached does not later report a truncated
            // image as cached.
            if (file.exists()) {
                file.delete();
            }

            synchronized (this) {
                if (callbacks.containsKey(url)) {
                    for (OnBitmapLoadedListener listener : callbacks.get(url)) {
                        listener.onLoaded(null);
                    }

                    callbacks.remove(url);
                }
            }

            return null;
        } finally {
            // Runs on every path, including the early return above, so the connection and file
            // stream are always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException e) {
                    LogUtils.log("Error in downloadBitmap - " + e);
                }
            }
        }
    }

    public static boolean isCached(Context context, String url) {
        File file = getCachedFile(context, url);
        return file != null && file.exists();
    }

    public static File getCachedFile(Context context, String url) {
        return context.getFileStreamPath(getFileName(url));
    }

    /**
     * Takes the text after the last slash, so a/b/c.png gives c.png; with no slash, lastIndexOf
     * gives -1 and the whole string is used. URLs that end in the same name share one cached file.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
