/*
 * Builds a map-marker bitmap by drawing a photo as a circle on the ic_map_empty resource. The
 * photo is scaled so its width is the marker width minus 22px. It is then painted through a
 * clamping BitmapShader onto a mutable ARGB_8888 copy of the marker, as a circle centred
 * horizontally and 3px above half the marker's width.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.ixdelin.mobile.module.business.R;

public class MarkerBitmapFactory {
    public static Bitmap createMarker(Context context, Bitmap bitmap){
        Bitmap emptyMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_empty);
        Matrix matrix = new Matrix();
        // For example, a 100px-wide marker and a 200px-wide photo give a scale of 78 / 200 = 0.39.
        float scale = ((emptyMarker.getWidth() - 22) / (float)(bitmap.getWidth()));
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Bitmap marker = emptyMarker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(emptyMarker.getWidth() / 2,
                emptyMarker.getWidth() / 2 - 3,
                scaledBitmap.getWidth() / 2,
                paint);
        return marker;
    }
}
