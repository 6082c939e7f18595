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
    /**
     * Draws the bitmap, scaled to the marker width less 22 px, as a circle on a copy of the empty
     * marker. The circle is centred 3 px above the middle of the width. A 100 px marker scales the
     * source to 78 px wide and draws a circle of radius 39.
     */
    public static Bitmap createMarker(Context context, Bitmap bitmap){
        Bitmap bitmapEmpty = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_empty);
        Matrix matrix = new Matrix();
        float scale = ((bitmapEmpty.getWidth() - 22) / (float)(bitmap.getWidth()));
        matrix.postScale(scale, scale);
        Bitmap bitmap_dest = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // A resource bitmap may be immutable, so a mutable ARGB_8888 copy is needed before drawing
        // on it.
        Bitmap bitmap1_copy = bitmapEmpty.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap1_copy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap_dest, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(bitmapEmpty.getWidth() / 2,
                bitmapEmpty.getWidth() / 2 - 3,
                bitmap_dest.getWidth() / 2,
                paint);
        return bitmap1_copy;
    }
}
