/*
 * Records finger strokes into a single Path, which onDraw paints over a white fill, and saveAsPng
 * exports the same rendering as a PNG. Touch events keep extending the path until clear resets it.
 * While paused, onTouchEvent returns false, so the gesture is not consumed here and goes to the
 * parent views.
 */
package com.belritra.scandium.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: one finger draws black strokes on white. While paused, touches are ignored.
 */
public class SignatureCaptureView extends View {

    /**
     * One paint for all strokes, so every stroke has the same black colour and width.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean paused = false;

    public SignatureCaptureView(Context context) {
        super(context);
        init();
    }

    public SignatureCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Three density-independent pixels; for example, on a screen with density 2 the stroke is
        // 6 px wide.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    /**
     * Writes what the pad shows, white background included, to the file.
     */
    public void saveAsPng(File file) throws IOException {
        // Math.max(1, ...) keeps createBitmap from throwing for a view that has not been laid out
        // yet and still has a width or height of 0; in that case the result is a 1-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not encode the signature as PNG");
            }
        } finally {
            // Recycled in finally, so the pixel memory is released whether encoding succeeds,
            // returns false or throws.
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused) {
            // Returning false on ACTION_DOWN also means the view receives none of the rest of that
            // gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // A tap leaves a dot.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are the moves batched since the last event; adding them keeps
                // fast strokes curved instead of joined by long straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            default:
                // Up, cancel and other actions add nothing to the path; the next ACTION_DOWN
                // starts a new subpath with moveTo.
                return true;
        }
        invalidate();
        return true;
    }
}
