/*
 * Reads the single-choice item layout from the AppCompat alert dialog style in the context's
 * theme, and returns 0 when the theme sets none.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.appcompat.R;

public class DialogStyles {
    public static int getSingleChoiceLayoutId(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        return typedArray.getResourceId(R.styleable.AlertDialog_singleChoiceItemLayout, 0);
    }
}
