package com.belritra.picker.engine.overlay.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belritra.base.display.DisplayUtils;
import com.belritra.recognition.Quadrilateral;

/**
 * Outline of one code location, drawn by an overlay onto its canvas. The location is in the
 * coordinates of the canvas' current transform.
 */
public class LocationLabelView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();

    public LocationLabelView(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 3));
        paint.setColor(Color.RED);
    }

    /**
     * The corners are joined in drawing order: top left, top right, bottom right, bottom left.
     */
    public void setLocation(Quadrilateral location) {
        outline.reset();
        outline.moveTo(location.top_left.x, location.top_left.y);
        outline.lineTo(location.top_right.x, location.top_right.y);
        outline.lineTo(location.bottom_right.x, location.bottom_right.y);
        outline.lineTo(location.bottom_left.x, location.bottom_left.y);
        outline.close();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void drawOn(Canvas canvas) {
        canvas.drawPath(outline, paint);
    }
}
