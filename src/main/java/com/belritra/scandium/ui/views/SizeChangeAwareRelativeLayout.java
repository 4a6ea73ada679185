/*
 * Forwards RelativeLayout's onSizeChanged to one optional listener, after the superclass has
 * handled the new size. Setting a listener replaces the previous one, and setting null stops the
 * reports.
 */
package com.belritra.scandium.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each change of its size to a listener.
 */
public class SizeChangeAwareRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener onSizeChangedListener = null;

    public SizeChangeAwareRelativeLayout(Context context) {
        super(context);
    }

    public SizeChangeAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // When the layout is first sized after joining the view hierarchy, Android reports
            // oldw and oldh as 0, so listeners can detect the initial layout this way.
            onSizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }
}
