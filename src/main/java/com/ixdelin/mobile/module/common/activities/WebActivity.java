package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.ProductLinkSpan;
import com.ixdelin.mobile.module.common.web.WebJsBridge;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * The in-app web page that LinkUtils opens: extras "url" and "title", or "html" for rich text,
 * or "module" for a CMS module's articles; rich text gets the image viewer and video poster
 * scripts. Page scripts reach the app through WebJsBridge as window.javaObject. A product link of
 * the app's share site opens the product in the app (ProductLinkSpan).
 */
public class WebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HTML = "html";
    /** A CMS module: its articles are loaded from the server and shown as "html" is. */
    public static final String EXTRA_MODULE = "module";
    /** A module whose page goes without the action bar. */
    public static final String EXTRA_HIDE_BAR = "hideBar";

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
                if (ProductLinkSpan.isProductLink(WebActivity.this, url)) {
                    new ProductLinkSpan(WebActivity.this, url).onClick(view);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        if (getIntent().getBooleanExtra(EXTRA_HIDE_BAR, false)) {
            getSupportActionBar().hide();
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String html = getIntent().getStringExtra(EXTRA_HTML);
        String module = getIntent().getStringExtra(EXTRA_MODULE);
        if (html != null) {
            showHtml(html);
        } else if (module != null) {
            ApiClient.getInstance().getArticles(module, new ApiClient.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody body) {
                    try {
                        showHtml(body.string());
                    } catch (IOException e) {
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    LogUtils.showError(WebActivity.this, e);
                }
            });
        } else {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    private void showHtml(String html) {
        html = WebJsBridge.injectVideoPoster(WebJsBridge.injectImageViewer(html));
        webView.loadDataWithBaseURL(getString(R.string.server_url), html, "text/html", "utf-8", null);
    }
}
