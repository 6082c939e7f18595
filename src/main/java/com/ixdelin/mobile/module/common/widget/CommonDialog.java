package com.ixdelin.mobile.module.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog with no title bar; the caller sets its content view.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
