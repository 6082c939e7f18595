package com.ixdelin.mobile.module.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The left column of a shipment timeline row: a vertical line through the row (none above the
 * first step, none below the last) with the step's marker in the middle.
 */
public class ExpressIconView extends View {

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_LAST = 2;
    public static final int TYPE_ONLY = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewType = TYPE_MIDDLE;
    private Drawable marker;

    public ExpressIconView(Context context) {
        this(context, null);
    }

    public ExpressIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The row's place in a list of itemCount steps. */
    public static int getViewType(int position, int itemCount) {
        if (itemCount <= 1) {
            return TYPE_ONLY;
        }
        if (position == 0) {
            return TYPE_FIRST;
        }
        return position == itemCount - 1 ? TYPE_LAST : TYPE_MIDDLE;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float middle = getHeight() / 2f;
        if (viewType == TYPE_MIDDLE || viewType == TYPE_LAST) {
            canvas.drawLine(x, 0, x, middle, linePaint);
        }
        if (viewType == TYPE_MIDDLE || viewType == TYPE_FIRST) {
            canvas.drawLine(x, middle, x, getHeight(), linePaint);
        }
        if (marker != null) {
            int size = Math.min(getWidth(), (int) (12 * getResources().getDisplayMetrics().density));
            int left = (int) (x - size / 2f);
            int top = (int) (middle - size / 2f);
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        }
    }
}
