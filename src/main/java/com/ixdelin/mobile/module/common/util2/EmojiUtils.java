package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat emoji: a code "[name]" in a text shows as the picture drawable/emoji_name, where the app
 * has one; other text, and codes without a picture, stay as they are.
 */
public class EmojiUtils {

    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void setText(TextView view, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int id = appContext.getResources().getIdentifier("emoji_" + matcher.group(1), "drawable", appContext.getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable = appContext.getResources().getDrawable(id);
            int size = (int) view.getTextSize();
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
