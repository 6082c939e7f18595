package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.web.WebJsBridge;

/**
 * The in-app web page that LinkUtils opens: extras "url" and "title", or "html" for rich text,
 * which gets the image viewer and video poster scripts. Page scripts reach the app through
 * WebJsBridge as window.javaObject.
 */
public class WebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HTML = "html";

    /** The prefix WebJsBridge's script puts before relative links. */
    static final String RELATIVE_LINK_PREFIX = "http://test/";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebJsBridge(this), "javaObject");
        final String baseUrl = getString(R.string.server_url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(RELATIVE_LINK_PREFIX)) {
                    view.loadUrl(baseUrl + url.substring(RELATIVE_LINK_PREFIX.length()));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String html = getIntent().getStringExtra(EXTRA_HTML);
        if (html != null) {
            html = WebJsBridge.injectVideoPoster(WebJsBridge.injectImageViewer(html));
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }
}
