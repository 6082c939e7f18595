/*
 * Replaces a product link in a TextView's rich text with a span that opens the product inside the
 * app. linkifyProducts looks for URLSpans and uses isProductLink to pick one. The constructor
 * takes the product id and whether it is a mall product, and onClick uses these to route through
 * ProductNavigator.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ProductLinkSpan extends ClickableSpan {

    private Context context;
    private String productId;
    private boolean mallProduct;

    public ProductLinkSpan(Context context, String url) {
        this.context = context;

        // The url must contain product, or substring(-1) throws. The id is the text after the
        // first slash following product, up to any ?. So .../product/123?x=1 gives 123, and
        // .../mall/product/55 gives 55.
        productId = url.substring(url.indexOf("product"));
        if (productId.indexOf("?") != -1) {
            productId = productId.substring(productId.indexOf("/") + 1, productId.indexOf("?"));
        } else {
            productId = productId.substring(productId.indexOf("/") + 1);
        }
        if (url.indexOf("mall/product") != -1) {
            this.mallProduct = true;
        }
    }

    public static void linkifyProducts(Context context, TextView richTextView) {
        CharSequence html = richTextView.getText();
        if (html instanceof Spannable) {
            int end = html.length();
            Spannable sp = (Spannable) richTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0)
                return;
            // The spans are changed in a copy of the text. sp still holds the URLSpan, so its
            // start and end are read from sp after the span is removed from the copy.
            SpannableStringBuilder style = new SpannableStringBuilder(html);

            for (int i = 0; i < urls.length; i++) {
                URLSpan urlSpan = urls[i];
                String url = urlSpan.getURL();
                if (isProductLink(context, url)) {
                    ClickableSpan productLinkSpan = new ProductLinkSpan(context, url);
                    style.removeSpan(urlSpan);
                    style.setSpan(productLinkSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Only the first qualifying link is replaced; the text is reset even when none
                    // qualified.
                    break;
                }
            }
            richTextView.setText(style);
        }
    }

    /** A link of the app's share site to a product of a module this build has. */
    public static boolean isProductLink(Context context, String url) {
        // The url must start with the stored share URL. A mall/product link needs the business
        // integer below 1001. Any url containing product, mall links included, also qualifies when
        // the product integer is below 1001.
        return url.indexOf(ShareHelper.getShareUrl(context)) == 0
                && ((url.indexOf("mall/product") != -1 && context.getResources().getInteger(com.ixdelin.mobile.module.common.R.integer.business) < 1001) ||
                        (url.indexOf("product") != -1 && context.getResources().getInteger(com.ixdelin.mobile.module.common.R.integer.product) < 1001));
    }

    @Override
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(productId)) {
            if (mallProduct)
                ProductNavigator.openMallProduct(context, productId);
            else
                ProductNavigator.openProduct(context, productId);
        }
    }
}
