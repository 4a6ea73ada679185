/*
 * A custom view that renders strokes held by a DrawingViewModel, which it creates with itself as
 * host. The model calls invalidate when strokes or the zoom matrix change, and onDraw then draws
 * through drawContent using the model's current matrix.
 */
package com.belritra.scandium.annotation.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View implements DrawingViewModel.DrawingHost {

    private DrawingViewModel viewModel;

    public DrawingView(final Context context) {
        super(context);
        this.initViewModel();
    }

    private void initViewModel() {
        this.viewModel = new DrawingViewModel(this);
    }

    public DrawingViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Consumes no touch events.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawContent(canvas, this.viewModel.getMatrix());
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, @Nullable Matrix matrix) {
        // Save, concat and restore happen only when a matrix is given. The clip is applied after
        // concat, so it bounds drawing to the bitmap's area in bitmap coordinates and hides
        // strokes that run past its edges.
        if(matrix != null) {
            canvas.save();
            canvas.concat(matrix);
        }

        canvas.clipRect(0, 0, this.viewModel.getBitmapWidth(), this.viewModel.getBitmapHeight());
        for (Renderable stroke : this.viewModel.getStrokes()) {
            stroke.draw(canvas);
        }

        if(matrix != null) {
            canvas.restore();
        }

    }
}
