package com.ixdelin.mobile.module.common.util2;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.ShareContent;

/**
 * The share panel of a screen: offers the content to the apps that take text.
 */
public class ActivityShare {

    private final BaseActivity activity;
    private final ShareContent content;

    public ActivityShare(BaseActivity activity, ShareContent content) {
        this.activity = activity;
        this.content = content;
    }

    public void share() {
        ShareHelper.shareContent(activity, content, false);
    }
}
