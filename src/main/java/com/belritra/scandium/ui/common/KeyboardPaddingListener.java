/*
 * Keeps a content view's bottom padding equal to the gap between the display's bottom and the
 * window's visible frame, a gap that grows while the soft keyboard covers part of the window. A
 * global-layout listener on the decor view does the measuring. attachListener and detachListener
 * add and remove that listener. All of this runs only on Lollipop and later.
 */
package com.belritra.scandium.ui.common;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPaddingListener {

    private View decorView;
    private View contentView;

    public KeyboardPaddingListener(Activity activity, View contentView) {
        decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            DisplayMetrics dm = decorView.getContext().getResources().getDisplayMetrics();
            // Example: a 1920 px display whose visible frame ends at 1200 gives 720 px of bottom
            // padding. Padding is set only when it differs, and setPadding also resets left, top
            // and right padding to 0.
            int heightDiff = dm.heightPixels - r.bottom;
            if (heightDiff != 0) {
                if (contentView.getPaddingBottom() != heightDiff) {
                    contentView.setPadding(0, 0, 0, heightDiff);
                }
            } else {
                if (contentView.getPaddingBottom() != 0) {
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };

    public void attachListener() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void detachListener() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
