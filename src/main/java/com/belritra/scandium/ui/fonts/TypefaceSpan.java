/*
 * A span that applies one fixed typeface to the text it covers, both when drawing and when
 * measuring.
 */
package com.belritra.scandium.ui.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Update the text paint object with the new typeface
     */
    @Override
    public void updateDrawState(android.text.TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface in the measure state as well means lines are measured with the same
        // face that is drawn. The subpixel flag is OR'ed in so that the paint's existing flags are
        // kept.
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
