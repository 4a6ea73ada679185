/*
 * An image view that shows its bitmap through a transform matrix owned by a ZoomViewModel. It
 * hands its size to the model on each measure and applies whatever matrix the model publishes
 * through setMatrix; it does not consume touch events itself.
 */
package com.belritra.scandium.annotation.zoom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

public class ZoomImageView extends AppCompatImageView implements ZoomViewModel.View2 {
    private ZoomViewModel viewModel;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        super.setClickable(true);
        setBackgroundColor(Color.WHITE);
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        viewModel = new ZoomViewModel(this);
    }

    public ZoomViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Passes the size from the measure specs, not the measured dimension.
        viewModel.setViewSize(width, height);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        setImageMatrix(matrix);
    }
}
