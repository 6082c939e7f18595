package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.common.R;

/**
 * A row of page dots; the current page's dot is highlighted. The position may run past the count
 * (endless pagers): it is taken modulo the count.
 */
public class Indicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPosition;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    /** The dot drawn highlighted. */
    public int getCurrentDot() {
        return count > 0 ? currentPosition % count : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float left = (getWidth() - step * count) / 2f + step / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == getCurrentDot() ? R.color.text_color_high_light : R.color.indicator_normal));
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
