/*
 * Computes action bar and status bar heights, display size and dp conversions from the Context's
 * theme, resources and window manager, with dp fallbacks when the system values are absent.
 */
package com.belritra.scandium.logging;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import com.belritra.base.display.DisplayUtils;

/** Sizes of the screen and its bars, and dp to pixel conversion. */
public class ScreenMetrics {

    private final Context context;

    public ScreenMetrics(Context context) {
        this.context = context;
    }

    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        // Uses the theme's actionBarSize attribute when it resolves; otherwise a 56dp default.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(56);
    }

    /** The height of the status bar. */
    public int getTopBarHeight() {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, in which case
        // 24dp is used.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : dpToPx(24);
    }

    public int dpToPx(int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public float toPixels(float dp) {
        // Unlike dpToPx this returns an unrounded float: 10dp at density 2.0 gives 20.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public Point getDisplaySize() {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
