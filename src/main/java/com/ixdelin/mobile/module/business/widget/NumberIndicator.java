/*
 * A view that draws a filled rounded rectangle with "index/itemCount" centered on it. Sizes and
 * colors come from the NumberIndicator styleable, with defaults when attributes are absent.
 * setIndex and setItemCount store the number and call invalidate, so the next draw shows the new
 * text.
 */
package com.ixdelin.mobile.module.business.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

public class NumberIndicator extends View {

    private Context context;
    /**
     * Drawn exactly as stored; the class adds no offset, so whether it starts at 0 or 1 depends on
     * the caller.
     */
    private int index;
    private int itemCount;
    private float textSize;
    private int textColor;
    private float radius;
    private int bgColor;
    private Paint paint;
    private Rect textBounds;
    private RectF bounds;

    public NumberIndicator(Context context) {
        this(context, null);
    }

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberIndicator, 0, 0);
        // Defaults to 30 pixels when the attribute is absent.
        textSize = a.getDimension(R.styleable.NumberIndicator_textSize, 30);
        textColor = a.getColor(R.styleable.NumberIndicator_textColor, Color.WHITE);
        bgColor = a.getColor(R.styleable.NumberIndicator_bgColor, Color.GRAY);
        // A dimension, already in pixels.
        radius = a.getDimension(R.styleable.NumberIndicator_radius, 4);
        a.recycle();
        initDrawingObjects();
    }

    private void initDrawingObjects() {
        textBounds = new Rect();
        // The width and height are still 0 here, so this rectangle is empty; draw rebuilds it at
        // the real size.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //draw background
        paint.setColor(bgColor);
        // Rebuilt on every draw so the background follows any change in size.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, radius, radius, paint);
        //draw text
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        String text = index + "/" + itemCount;
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float textWidth = textBounds.width();
        float textHeight =  textBounds.height();
        // Centers horizontally: width 100 and text width 40 give x = 30. The baseline is at half
        // the height plus half the text height, so height 40 and text height 20 give y = 30.
        // getWidth() / 2 and getHeight() / 2 are integer divisions.
        canvas.drawText(text, getWidth() / 2 - textWidth / 2f, textHeight / 2f + getHeight() / 2, paint);
    }

    public void setIndex(int index) {
        this.index = index;
        // Requests a redraw so the new number appears.
        invalidate();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

}
