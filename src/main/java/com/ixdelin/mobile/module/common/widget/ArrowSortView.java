/*
 * Draws two filled triangles, one pointing up above the middle and one pointing down below it. At
 * most one of them takes the highlight colour, according to a three-value state that reset,
 * showAsc and showDesc set. The only constructor takes attributes, so the view is made by layout
 * inflation.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.common.R;

/**
 * The up and down arrows beside a sort option: both grey when the option is not in use, the up
 * one highlighted for ascending, the down one for descending.
 */
public class ArrowSortView extends View {

    public static final int NONE = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = NONE;

    public ArrowSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setState(NONE);
    }

    public void showAsc() {
        setState(ASC);
    }

    public void showDesc() {
        setState(DESC);
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
        // invalidate makes onDraw run again with the new colours.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        Path up = new Path();
        // The arrows scale with the view: the up triangle's base sits at 45% of the height with
        // its tip at the top, and the down one's base sits at 55% with its tip at the bottom. In a
        // 20 px tall view the two bases are at y 9 and 11.
        up.moveTo(0, h * 0.45f);
        up.lineTo(w, h * 0.45f);
        up.lineTo(w / 2, 0);
        up.close();
        Path down = new Path();
        down.moveTo(0, h * 0.55f);
        down.lineTo(w, h * 0.55f);
        down.lineTo(w / 2, h);
        down.close();
        paint.setColor(getResources().getColor(state == ASC ? R.color.text_color_high_light : R.color.indicator_normal));
        canvas.drawPath(up, paint);
        paint.setColor(getResources().getColor(state == DESC ? R.color.text_color_high_light : R.color.indicator_normal));
        canvas.drawPath(down, paint);
    }
}
