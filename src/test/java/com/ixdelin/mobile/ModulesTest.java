/*
 * Opens the module list from the launcher's action bar and follows each module into WebActivity,
 * checking what the web view loads. It covers a plain page fetched from the server, a bundled
 * asset, a module gated on sign-in, and CMS modules whose articles arrive later as HTML. The
 * article tests call the page's JavaScript bridge directly to reach the picture viewer, the video
 * player and product links.
 */
package com.ixdelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.ModuleListActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.common.activities.WebActivity;
import com.ixdelin.mobile.module.common.web.WebJsBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The modules of raw/custom, opened from the launcher's action bar, and a CMS module's articles. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Rule
    public final CatalogServer server = new CatalogServer();

    private static View content(Activity activity) {
        // The first child of android.R.id.content is the root view the screen set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static GridView modules() {
        // Each call builds a new launcher, clicks its modules menu item and builds
        // ModuleListActivity from the intent that click queued.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_modules);
        return (GridView) content(Robolectric.buildActivity(ModuleListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    private static Intent open(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        // Every module asserted here opens in WebActivity; the log-in redirect is read separately.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A CMS module's page, once its articles are in. */
    private static WebActivity articles(Intent intent) throws Exception {
        final WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Articles come back asynchronously; the page is ready once the web view has received HTML
        // through loadDataWithBaseURL.
        Backend.await(() -> shadowOf((WebView) content(page)).getLastLoadDataWithBaseURL() != null);
        return page;
    }

    private static String html(WebActivity page) {
        return shadowOf((WebView) content(page)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void launcherOpensEachModuleInItsOrder() throws Exception {
        GridView grid = modules();
        // Four columns is the grid's expected layout for the five modules.
        assertEquals(4, grid.getNumColumns());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.module_title)).getText().toString());
        }
        assertEquals(Arrays.asList("资讯", "关于我们", "帮助", "小游戏", "公告"), titles);

        // about needs no user and goes without the action bar; the stand-in serves its page
        WebActivity about = Robolectric.buildActivity(WebActivity.class, open(grid, 1)).setup().get();
        assertFalse(about.getSupportActionBar().isShowing());
        String url = shadowOf((WebView) content(about)).getLastLoadedUrl();
        assertEquals("http://localhost:8089/about.html", url);
        // Fetches the same URL over HTTP to check the server answers it with UTF-8 HTML. The
        // Scanner's \A delimiter reads the whole body as one token.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html; charset=utf-8", page.getContentType());
        assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h3>关于我们</h3>"));
        // the game needs a signed-in user: signed out it goes to the log-in
        grid.performItemClick(null, 3, 3);
        // Signed out, the game tap sends the log-in deep link instead of opening WebActivity.
        assertEquals("ixdelin://module.account.login", shadowOf((Activity) grid.getContext()).getNextStartedActivity().getDataString());
        OrderTestSupport.signIn(grid.getContext(), "u1");
        // After signIn the same tap opens WebActivity with the game URL as its extra.
        assertEquals("http://localhost:8089/game.html", open(grid, 3).getStringExtra(WebActivity.EXTRA_URL));
        WebActivity help = Robolectric.buildActivity(WebActivity.class, open(grid, 2)).setup().get();
        assertEquals("帮助", help.getTitle().toString());
        // Help loads from the app's assets, not the server; the next line checks the asset's
        // content.
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) content(help)).getLastLoadedUrl());
        assertTrue(new Scanner(help.getAssets().open("help.html"), "UTF-8").useDelimiter("\\A").next().contains("如何下单"));

        WebActivity notice = articles(open(grid, 4));
        // The notice article's HTML starts with its title and text, followed by the script block.
        assertTrue(html(notice).startsWith("<h3>春节配送安排</h3><p>春节期间配送时间顺延一天。</p><script>"));
    }

    @Test
    public void anArticlesPictureSavesItsVideoPlaysAndItsProductOpens() throws Exception {
        WebActivity news = articles(open(modules(), 0));
        String html = html(news);
        assertTrue(html.contains("<img src=\"images/article-apple.png\">"));
        assertTrue(html.contains("window.javaObject.showPic(j,j.indexOf(this.src))"));
        assertTrue(html.contains("window.javaObject.playUrl(e.target.currentSrc)"));
        WebView web = (WebView) content(news);
        // The bridge is the object the web view registered under the name javaObject, the one the
        // page's script calls.
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("javaObject");

        // What the page's script sends for a tap on the second picture (a picture of the test's
        // own: the stand-in serves none).
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(news.getCacheDir(), "shown.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String picture = "file://" + file.getAbsolutePath();
        // Two entries with index 1 mimic a tap on the second picture, so the viewer opens at page
        // 1.
        bridge.showPic(new String[]{picture, picture}, 1);
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) content(viewer)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        // Measuring and laying out the pager makes it create its page views, which getChildAt
        // reads next.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        final ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.image);
        // The long press is tried only once the image's drawable reports an intrinsic width above
        // 40.
        Backend.await(() -> image.getDrawable().getIntrinsicWidth() > 40);
        assertTrue(image.performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving writes exactly one file into the public Pictures directory and shows the saved
        // toast.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // A picture that doesn't load is not offered for saving.
        bridge.showPic(new String[]{"file://" + new File(news.getCacheDir(), "missing.png").getAbsolutePath()}, 0);
        viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        pager = (ViewPager) ((ViewGroup) content(viewer)).getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The latest dialog is recorded before the long press; getting the same one afterwards
        // shows no new save dialog opened for the missing picture.
        Dialog asked = ShadowDialog.getLatestDialog();
        pager.getChildAt(0).findViewById(R.id.image).performLongClick();
        assertSame(asked, ShadowDialog.getLatestDialog());

        // playUrl starts VideoPlayerActivity, which must load the URL it was given.
        bridge.playUrl("http://localhost:8089/videos/orchard.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("http://localhost:8089/videos/orchard.mp4", shadowOf((VideoView) content(player)).getVideoURIString());

        String product = "http://localhost:8089/share/ixdelin/product/101";
        assertTrue(html.contains("<a href=\"" + product + "\">"));
        // The client returns true for the share link, meaning the web view does not load it.
        // Instead it starts ProductDetailActivity with the link's last path segment, 101, as the
        // id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product));
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("id"));
    }
}
