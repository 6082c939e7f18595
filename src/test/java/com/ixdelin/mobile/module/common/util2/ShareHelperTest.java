package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.module.common.Waits;
import com.ixdelin.mobile.module.common.models.ShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void sharedLinkUsesTheShopsDomainWhenItHasOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowApplication shadowApp = shadowOf(app);
        BackendServer server = BackendServer.start(8089);
        try {
            // Shared from the launcher.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String product = ShareHelper.getDefaultShareUrl(activity) + "product/42";
            assertEquals("http://localhost:8089/share/ixdelin/product/42", product);

            // No custom domain: the screen's share panel gets the default link.
            ShareHelper.share(activity, new ShareContent("新品上架", product));
            ShareHelper.share(activity, new ShareContent("再点一次", product));
            final Intent[] chooser = new Intent[1];
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    chooser[0] = shadowOf(activity).getNextStartedActivity();
                    return chooser[0] != null;
                }
            });
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            assertEquals("分享到", chooser[0].getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("新品上架\n" + product, send.getStringExtra(Intent.EXTRA_TEXT));
            // The second tap came while sharing and was dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The shop sets its own domain: links are rewritten onto it and it is remembered.
            HttpURLConnection put = (HttpURLConnection) new URL(
                    "http://localhost:8089/common/domain?cName=http://shop.example.com/").openConnection();
            put.setRequestMethod("PUT");
            assertEquals(200, put.getResponseCode());
            ShareHelper.shareWithDomain(app, new ShareContent(null, product), false);
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    chooser[0] = shadowApp.getNextStartedActivity();
                    return chooser[0] != null;
                }
            });
            send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://shop.example.com/product/42", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("http://shop.example.com/", ShareHelper.getShareUrl(app));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            // The share panel needs a screen of the app: from elsewhere nothing opens.
            final Application context = app;
            ShareHelper.clearShareDomain(app);
            ShareHelper.share(app, new ShareContent("新品上架", product));
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    return "http://shop.example.com/".equals(ShareHelper.getShareUrl(context));
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNull(shadowApp.getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
