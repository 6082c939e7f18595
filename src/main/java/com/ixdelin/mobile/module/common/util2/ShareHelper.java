/*
 * Shares content whose URL is built on the default share domain, first swapping in the domain the
 * server returns. ApiClient.getDomain supplies that domain, and it is stored under share_url in
 * url_file through PrefUtils. getShareUrl reads it back and falls back to getDefaultShareUrl.
 * shareWithDomain rewrites the URL, then hands off either to the BaseActivity share panel or to a
 * plain-text chooser.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ShareContent;

import java.net.URLEncoder;

public class ShareHelper {

    /**
     * Set when a share starts and cleared one second after the domain lookup answers. While it is
     * set, new share requests return at once.
     */
    private static boolean sharing = false;

    public static String buildShareUrl(Context context, String shareUrl, String src) {
        // src gets /maxh5/ in front and is URL-encoded, so src a b gives ?src=%2Fmaxh5%2Fa+b.
        return shareUrl + "?src=" + URLEncoder.encode("/maxh5/" + src);
    }

    /**
     * 更新域名
     */
    public static void refreshShareDomain(final Context context) {
        ApiClient.getInstance().getDomain(new ApiClient.ApiCallback<Domain>() {
            @Override
            public void onSuccess(Domain domain) {
                // A missing or empty cName clears the stored domain, so getShareUrl falls back to
                // the default.
                if (null != domain && !TextUtils.isEmpty(domain.getcName())) {
                    saveShareDomain(context, domain.getcName());
                } else {
                    clearShareDomain(context);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                //不处理
            }
        });
    }

    public static void share(Context context, ShareContent shareContent) {
        shareWithDomain(context, shareContent, true);
    }

    /**
     * 当前是否处于分享中， 保护机制：防止重复点击导致重复分享
     */
    public static void shareWithDomain(final Context context, final ShareContent shareContent, final boolean viaSharePanel) {
        if (sharing) {
            return;
        }
        sharing = true;
        ApiClient.getInstance().getDomain(new ApiClient.ApiCallback<Domain>() {
            @Override
            public void onSuccess(Domain domain) {
                if (null != domain && !TextUtils.isEmpty(domain.getcName())) {
                    saveShareDomain(context, domain.getcName());
                    // Replaces each occurrence of the default share URL with the returned domain;
                    // a URL that does not contain the default is left unchanged.
                    shareContent.setShareUrl(shareContent.getShareUrl().replace(getDefaultShareUrl(context), domain.getcName()));
                    shareContent(context, shareContent, viaSharePanel);
                } else {
                    clearShareDomain(context);
                    shareContent.setShareUrl(shareContent.getShareUrl().replace(getDefaultShareUrl(context), getShareUrl(context)));
                    shareContent(context, shareContent, viaSharePanel);
                }
                LogUtils.log(shareContent.getShareUrl());
                // The Handler uses the looper of the thread running this callback. The one-second
                // delay keeps a quick repeated tap from starting a second share.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sharing = false;
                    }
                }, 1000);

            }

            @Override
            public void onFailure(Throwable e) {
                // Without a fresh domain, the last stored domain is used, or the default when none
                // is stored.
                shareContent.setShareUrl(shareContent.getShareUrl().replace(getDefaultShareUrl(context), getShareUrl(context)));
                shareContent(context, shareContent, viaSharePanel);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sharing = false;
                    }
                }, 1000);
            }
        });
    }

    /**
     * 保存分享域名
     */
    public static void saveShareDomain(Context context, String domain) {
        if (TextUtils.isEmpty(domain)) {
            // An empty domain stores the default instead.
            PrefUtils.putString(context, "url_file", "share_url", getDefaultShareUrl(context));
        } else {
            PrefUtils.putString(context, "url_file", "share_url", domain);
        }
    }

    public static String getDefaultShareUrl(Context context) {
        // The default is ShareUrlFormat.format filled with the app_id string.
        return String.format(ShareUrlFormat.format, context.getString(com.ixdelin.mobile.module.common.R.string.app_id));
    }

    private static void shareInActivity(Context context, ShareContent content) {
        // The share panel needs a BaseActivity; with any other context the method only logs, and
        // nothing is shared.
        if (context instanceof BaseActivity) {
            new ActivityShare((BaseActivity) context, content).share();
        } else {
            LogUtils.log("=====share error,current activity should be extends common module BaseActivity !");
        }
    }

    public static void shareContent(Context context, ShareContent content, boolean viaSharePanel) {
        if (viaSharePanel) {
            shareInActivity(context, content);
        } else {
            sendTextIntent(context, content.getTitle(), content.getShareUrl());
        }
    }

    private static void sendTextIntent(Context context, String title, String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            // The text is the URL alone, or the title and the URL on separate lines.
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        }
        shareIntent.setType("text/plain");
        // Setting FLAG_ACTIVITY_NEW_TASK on both the intent and the chooser lets this start from a
        // context that is not an activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(com.ixdelin.mobile.module.common.R.string.mcommon_share))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clearShareDomain(Context context) {
        PrefUtils.remove(context, "url_file", "share_url");
    }

    public static String getShareUrl(Context context) {
        // Falls back to the default when nothing is stored or the stored value is empty.
        String url = PrefUtils.getString(context, "url_file", "share_url", getDefaultShareUrl(context));
        if (TextUtils.isEmpty(url)) {
            url = getDefaultShareUrl(context);
        }
        return url;
    }
}
