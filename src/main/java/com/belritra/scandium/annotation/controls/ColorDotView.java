/*
 * Draws a round swatch: a filled disc in its color, an optional dark inner disc whose radius is a
 * fraction of the outer one, and a translucent dark overlay while a touch is down. Touch handling
 * only tracks the pressed state and then falls back to the default View handling, so click
 * listeners still fire.
 */
package com.belritra.scandium.annotation.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color Dot.
 *
 * Represents a simple circle. It can have a circular smaller circle in the center.
 */
public class ColorDotView extends View {
    private final Paint paint = new Paint();
    private int color = 0xFFD6D6D6;
    /**
     * Share of the outer radius used for the inner dark disc; at 0 or below no inner disc is
     * drawn.
     */
    private float fraction = 0.0f;
    private boolean pressed = false;

    public ColorDotView(Context context, float fraction, int color) {
        super(context);
        initPaint();
        this.color = color;
        this.fraction = fraction;
    }

    public ColorDotView(Context context) {
        this(context, 0.0f);
    }

    public ColorDotView(Context context, float fraction) {
        this(context, fraction, 0xFFD6D6D6);
    }

    private void initPaint() {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    /**
     * Copies only color and fraction, not the pressed state, then redraws; ExpandingRoundButton
     * uses this to mirror the selected sub button on its center dot.
     */
    public void set(ColorDotView subButton) {
        this.color = subButton.color;
        this.fraction = subButton.fraction;
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        // Returning the default result keeps click handling, which the default handler runs on
        // ACTION_UP, working.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centered at (radius, radius), so in a non-square view it fills the
        // top-left square of the shorter side. Example: 100x60 gives radius 30 centered at (30,
        // 30).
        int size = Math.min(getWidth(), getHeight());
        int radius = size / 2;

        paint.setColor(this.color);
        canvas.drawCircle(radius, radius, radius, paint);

        if (this.fraction > 0.0f) {
            paint.setColor(0xFF47493C);
            // The int cast truncates: radius 30 and fraction 0.386 give 11.58, drawn as 11.
            canvas.drawCircle(radius, radius, (int) (radius * this.fraction), paint);
        }

        if (pressed) {
            paint.setColor(0x44000000);
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
