/*
 * Holds the stroke list and the current color and width, and turns gestures into stroke points in
 * bitmap coordinates. onInteractStart begins a stroke with the current settings, and each onPan
 * appends a point mapped through the inverse of the zoom matrix. Every change calls
 * host.invalidate so the host redraws. onMatrixChanged keeps inverseMatrix in step with the matrix
 * used for drawing.
 */
package com.belritra.scandium.annotation.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.annotation.GestureDispatcher;
import com.belritra.scandium.annotation.zoom.ZoomViewModel;

public class DrawingViewModel extends GestureDispatcher.NoOpGestureListener implements ZoomViewModel.MatrixListener {
    private final DrawingHost host;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int strokeColor = 0;
    private int strokeWidth = 0;
    private StrokeList strokes;
    private Matrix matrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    public DrawingViewModel(DrawingViewModel.DrawingHost host) {
        this.host = host;
        this.strokes = new StrokeList();
    }

    public StrokeList getStrokes() {
        return this.strokes;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * bitmap must be non-null, and only its size is kept. A null stroke list keeps the current
     * one.
     */
    public void setBitmap(Bitmap bitmap, StrokeList strokes) {
        if(strokes != null) {
            this.strokes = strokes;
        }

        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.host.invalidate();
    }

    public int getBitmapWidth() {
        return this.bitmapWidth;
    }

    public int getBitmapHeight() {
        return this.bitmapHeight;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Drops the most recent stroke; on an empty list it does nothing and skips the redraw.
     */
    public synchronized void undo() {
        if(!this.strokes.isEmpty()) {
            this.strokes.remove(this.strokes.size() - 1);
            this.host.invalidate();
        }

    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        this.matrix = matrix;
        // The inverse is recomputed on every change because mapPoint depends on it.
        this.matrix.invert(this.inverseMatrix);
        this.host.invalidate();
    }

    public void drawContent(@NonNull Canvas canvas, @Nullable Matrix matrix) {
        this.host.drawContent(canvas, matrix);
    }

    @Override
    public boolean onInteractStart() {
        this.startStroke();
        return true;
    }

    @Override
    public boolean onPan(PointF pan) {
        this.appendPoint(this.mapPoint(pan.x, pan.y));
        return true;
    }

    // Maps view coordinates back into bitmap coordinates through the inverted zoom matrix.
    private Point mapPoint(float x, float y) {
        // For example, at 2x zoom with no offset, view point (101, 50) maps to (50.5, 25), and the
        // int cast truncates it to (50, 25).
        float[] points = new float[]{x, y};
        this.inverseMatrix.mapPoints(points);
        return new Point((int) points[0], (int) points[1]);
    }

    private synchronized void startStroke() {
        Stroke stroke = new Stroke(this.strokeColor, this.strokeWidth);
        this.strokes.add(stroke);
        this.host.invalidate();
    }

    /**
     * Needs a stroke started by onInteractStart first; on an empty list, get(size - 1) throws.
     */
    private synchronized void appendPoint(Point point) {
        Renderable stroke = this.strokes.get(this.strokes.size() - 1);
        if(stroke instanceof Stroke) {
            ((Stroke) stroke).addPoint(new Point(point.x, point.y));
        }

        this.host.invalidate();
    }

    /**
     * Implemented by the view that draws the content and schedules redraws.
     */
    public interface DrawingHost {
        void drawContent(@NonNull Canvas canvas, @Nullable Matrix matrix);

        void invalidate();
    }
}
