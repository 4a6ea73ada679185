/*
 * A semibold button whose label reads from top to bottom. onMeasure lays it out as if width and
 * height were exchanged, and onDraw turns the canvas a quarter turn clockwise before drawing the
 * text layout. The superclass onDraw is never called, so this rotated path is the only one that
 * draws the label.
 */
package com.belritra.scandium.ui.fonts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

public class RotatedFontButtonSemibold extends AppCompatButton {

    /**
     * Reused on every draw to hold the measured text bounds, so drawing allocates no rectangle.
     */
    private Rect textBounds = new Rect();

    public RotatedFontButtonSemibold(Context context) {
        super(context);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public RotatedFontButtonSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public RotatedFontButtonSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        final int textHeight = textBounds.height();
        // This is the offset across the rotated text. For example, with measured width 60, left
        // compound padding 10 and text height 20: (60 - 5) / 2 = 27 in integer math, and 27 minus
        // 10 gives 17.
        final int translateY = Math.abs(((getMeasuredWidth() - (getCompoundPaddingLeft() / 2)) / 2) - (textHeight / 2));

        canvas.save();
        canvas.translate(getWidth(), 0);
        //noinspection SuspiciousNameCombination
        canvas.rotate(90); //x or y axis swapped for the rotation
        canvas.translate(getCompoundPaddingLeft(), translateY);
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec); //x or y axis swapped for the rotation
        // A button that measures 200 by 60 with the swapped specs is reported as 60 wide and 200
        // tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth()); //x or y axis swapped for the rotation
    }
}
