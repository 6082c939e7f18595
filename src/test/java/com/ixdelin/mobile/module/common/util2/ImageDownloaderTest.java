/*
 * Runs ImageDownloader against the local backend. A PNG drawn in memory is uploaded through
 * CommonApiManager, and the returned url is made full with ImageUrlUtils. loadBitmap is then
 * called several times to check that the first load fetches and caches, a second is answered from
 * the cache, a missing picture yields null without a cache file, and repeated or failed requests
 * keep the download queue moving. The server is stopped in finally, so a failed assertion does not
 * leave it running.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.Waits;
import com.ixdelin.mobile.module.common.api.CommonApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Test
    public void thumbnailIsDownloadedOnceThenServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = Backend.start();
        try {
            // A picture the shop uploaded.
            Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            // A solid colour is enough for a valid small PNG; the pixels are never checked after
            // loading.
            picture.eraseColor(0xff3366cc);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            File file = new File(context.getCacheDir(), "shop_marker.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png.toByteArray());
            }
            // A one-slot array lets the anonymous callback write the url back, since inner classes
            // can only capture effectively final locals.
            final String[] url = new String[1];
            CommonApiManager.getInstance().uploadFile(file, new CommonApiManager.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody body) {
                    try {
                        url[0] = new JSONObject(body.string()).getString("url");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    // Failure also fills the slot, so the wait below ends rather than waiting for
                    // a url that never comes.
                    url[0] = "failed " + e;
                }
            });
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    return url[0] != null;
                }
            });
            String fullUrl = ImageUrlUtils.getFullUrl(url[0]);
            // The cache must start empty for this url, so the later true result is owed to
            // loadBitmap.
            assertFalse(ImageDownloader.isCached(context, fullUrl));

            final List<Bitmap> loaded = new ArrayList<>();
            final CountDownLatch done = new CountDownLatch(1);
            ImageDownloader.getInstance(context).loadBitmap(fullUrl, new ImageDownloader.OnBitmapLoadedListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    loaded.add(bitmap);
                    done.countDown();
                }
            });
            // The first load is awaited through the latch, since it may answer on another thread;
            // await gives false after 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertNotNull(loaded.get(0));
            assertTrue(ImageDownloader.isCached(context, fullUrl));
            // The cached file is expected to carry the uploaded file's name.
            assertEquals("shop_marker.png", ImageDownloader.getCachedFile(context, fullUrl).getName());

            // The second request is answered at once from the file.
            ImageDownloader.getInstance(context).loadBitmap(fullUrl, new ImageDownloader.OnBitmapLoadedListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    loaded.add(bitmap);
                }
            });
            // There is no latch here: the size is checked right after the call, so a cached
            // picture must reach the listener before loadBitmap returns.
            assertEquals(2, loaded.size());
            assertNotNull(loaded.get(1));
            // A prefetch with no listener of a picture already kept does nothing more.
            ImageDownloader.getInstance(context).loadBitmap(fullUrl, null);

            // A picture the server does not have gives null and leaves no file.
            final CountDownLatch missing = new CountDownLatch(1);
            String absent = ImageUrlUtils.getFullUrl("common/files/99/absent.png");
            ImageDownloader.getInstance(context).loadBitmap(absent, new ImageDownloader.OnBitmapLoadedListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    loaded.add(bitmap);
                    missing.countDown();
                }
            });
            assertTrue(missing.await(10, TimeUnit.SECONDS));
            // Index 2 is the missing picture's answer; null is how a failed download reaches the
            // listener.
            assertNull(loaded.get(2));
            assertFalse(ImageDownloader.isCached(context, absent));

            // A failed prefetch with no listener leaves the queue going; a picture asked for twice
            // at once answers both and leaves the download thread to serve the next one.
            ImageDownloader.getInstance(context).loadBitmap(ImageUrlUtils.getFullUrl("common/files/99/gone.png"), null);
            final List<Thread> threads = new ArrayList<>();
            final CountDownLatch twice = new CountDownLatch(2);
            // next counts the two answers for both.png plus one for next.png, so it reaches zero
            // only after all three.
            final CountDownLatch next = new CountDownLatch(3);
            ImageDownloader.OnBitmapLoadedListener answer = new ImageDownloader.OnBitmapLoadedListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Recording the delivering thread lets the end of the test compare which
                    // threads gave the answers.
                    threads.add(Thread.currentThread());
                    twice.countDown();
                    next.countDown();
                }
            };
            String both = ImageUrlUtils.getFullUrl("common/files/99/both.png");
            ImageDownloader.getInstance(context).loadBitmap(both, answer);
            ImageDownloader.getInstance(context).loadBitmap(both, answer);
            assertTrue(twice.await(10, TimeUnit.SECONDS));
            ImageDownloader.getInstance(context).loadBitmap(ImageUrlUtils.getFullUrl("common/files/99/next.png"), answer);
            assertTrue(next.await(10, TimeUnit.SECONDS));
            // Index 0 is a both.png answer and index 2 the next.png answer; equal threads show the
            // same download thread kept serving after the doubled request.
            assertEquals(threads.get(0), threads.get(2));
        } finally {
            server.stop();
        }
    }
}
