package com.ixdelin.mobile.module.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.common.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

    @Test
    public void pageScriptsOpenTheImageViewerAndTheVideoPlayer() {
        String html = "<p>新品</p><img src=\"http://localhost:8089/a.jpg\"><img src=\"http://localhost:8089/b.jpg\">"
                + "<video src=\"http://localhost:8089/v.mp4\" poster=\"http://localhost:8089/p.jpg\"></video>";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.EXTRA_HTML, html);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        ShadowWebView page = shadowOf((WebView) content(web));
        String loaded = page.getLastLoadDataWithBaseURL().data;
        assertTrue(loaded.startsWith(html));
        assertTrue(loaded.contains("window.javaObject.showPic(j,j.indexOf(this.src))"));
        assertTrue(loaded.contains("window.javaObject.playUrl(e.target.currentSrc)"));
        assertTrue(((WebView) content(web)).getSettings().getJavaScriptEnabled());

        // What the page's scripts call when the second picture and then the video are tapped.
        WebJsBridge bridge = (WebJsBridge) page.getJavascriptInterface("javaObject");
        bridge.showPic(new String[]{"http://localhost:8089/a.jpg", "http://localhost:8089/b.jpg"}, 1);
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(ImageSlideViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://localhost:8089/a.jpg", "http://localhost:8089/b.jpg"),
                viewer.getStringArrayListExtra("pics"));
        ImageSlideViewerActivity slides = Robolectric.buildActivity(ImageSlideViewerActivity.class, viewer).setup().get();
        assertEquals(1, slidesPager(slides).getCurrentItem());
        assertEquals(2, slidesPager(slides).getAdapter().getCount());

        bridge.playUrl("http://localhost:8089/v.mp4");
        Intent player = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        VideoView view = (VideoView) content(video);
        assertEquals("http://localhost:8089/v.mp4", shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // A src the page's list lacks comes as -1: the viewer opens at the first picture.
        bridge.showPic(new String[]{"http://localhost:8089/a.jpg"}, -1);
        slides = Robolectric.buildActivity(ImageSlideViewerActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals(0, slidesPager(slides).getCurrentItem());
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewPager slidesPager(Activity slides) {
        return (ViewPager) ((ViewGroup) content(slides)).getChildAt(0);
    }
}
