/*
 * Pages through a list of image URLs, one screen-sized ImageView per page, and lets the user save
 * a loaded picture by long-pressing it. instantiateItem inflates the page, starts the load and
 * wires the long-press dialog. It returns the page view itself as the key; isViewFromObject
 * matches that key by identity, and destroyItem removes it.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.utils.ImageSaver;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private Context context;

    public ImagePagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per URL; an empty list gives no pages.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.msupport_view_image, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The image is scaled to fit within the screen width and height, with multi_default_error
        // shown while it loads and if loading fails.
        final boolean[] loaded = new boolean[1];
        // The one-element loaded array lets the callback set a flag that the long-press listener
        // reads, since captured locals must be effectively final. onSuccess marks it, and a failed
        // load leaves it false.
        Picasso.with(context).load(ImageUrlUtils.getFullUrl(imageUrls.get(position))).placeholder(R.drawable.multi_default_error).centerInside().resize(PriceUtils.getScreenWidth(context), PriceUtils.getScreenHeight(context)).into(imageView, new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the loaded picture is offered for saving, not the placeholder.
                if (!loaded[0]) {
                    // Returning false leaves the long press unconsumed while nothing has loaded.
                    return false;
                }
                // Confirming saves the bitmap; cancelling only closes the dialog.
                new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.msupport_activity_chat_dialog_save_pic)
                        .setPositiveButton(R.string.dialog_confirm_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loaded drawable is a BitmapDrawable; the success toast is
                                // shown only when saveBitmap wrote the file.
                                if (ImageSaver.saveBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap()) != null) {
                                    LogUtils.showToastRes(context, R.string.msupport_activity_chat_toast_save_success);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                // Returning true consumes the long press once the dialog is shown.
                return true;
            }
        });
        // The page is added to the container before being returned as its key.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so an identity comparison is enough.
        return view == object;
    }

}
