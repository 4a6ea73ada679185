/*
 * Data binding adapters that let layout expressions set an ImageView bitmap, each of six margins,
 * and a view's height at runtime. Each margin adapter reads the view's current layout params and
 * writes one margin only when those params come from a RelativeLayout or CoordinatorLayout parent.
 * It then reassigns the params so the view requests a new layout. Params of any other parent type
 * are reassigned unchanged, so the binding has no visible effect there. The start and end adapters
 * act only on API 17 and later.
 */
package com.belritra.scandium.ui.binding;

import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LayoutBindings {

    /**
     * A binding on "android:src" whose expression yields a Bitmap is routed here, and the bitmap
     * is handed to the ImageView as is.
     */
    @BindingAdapter("android:src")
    public static void setSrc(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    /**
     * Values are taken as pixels exactly as the expression yields them, with no dp conversion
     * here. For example, a bound value of 16 gives a child of a RelativeLayout a 16 px bottom
     * margin.
     */
    @BindingAdapter("android:layout_marginBottom")
    public static void setMarginBottom(View view, int margin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.bottomMargin = margin;
        } else if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
            coordinatorLp.bottomMargin = margin;
        }
        // Reassigning the same params object makes the view request a layout. Changing the field
        // alone would not show until some other layout pass.
        view.setLayoutParams(lp);
    }

    /**
     * Works like the bottom margin adapter: only RelativeLayout and CoordinatorLayout params are
     * changed, and the params are reassigned in every case.
     */
    @BindingAdapter("android:layout_marginTop")
    public static void setMarginTop(View view, int margin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.topMargin = margin;
        } else if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
            coordinatorLp.topMargin = margin;
        }
        view.setLayoutParams(lp);
    }

    @BindingAdapter("android:layout_marginLeft")
    public static void setMarginLeft(View view, int margin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.leftMargin = margin;
        } else if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
            coordinatorLp.leftMargin = margin;
        }
        view.setLayoutParams(lp);
    }

    @BindingAdapter("android:layout_marginStart")
    public static void setMarginStart(View view, int margin) {
        // Below API 17 the params have no setMarginStart, so the whole binding is skipped there
        // and the start margin stays as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
                relativeLp.setMarginStart(margin);
            } else if (lp instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
                coordinatorLp.setMarginStart(margin);
            }
            view.setLayoutParams(lp);
        }
    }

    @BindingAdapter("android:layout_marginRight")
    public static void setMarginRight(View view, int margin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.rightMargin = margin;
        } else if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
            coordinatorLp.rightMargin = margin;
        }
        view.setLayoutParams(lp);
    }

    @BindingAdapter("android:layout_marginEnd")
    public static void setMarginEnd(View view, int margin) {
        // The same API 17 guard as for the start margin; on older devices the end margin keeps its
        // inflated value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
                relativeLp.setMarginEnd(margin);
            } else if (lp instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams coordinatorLp = (CoordinatorLayout.LayoutParams) lp;
                coordinatorLp.setMarginEnd(margin);
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * The height is written into the current params, which are then reassigned so the view requests
     * a layout. Params must already be attached, or this throws NullPointerException.
     */
    @BindingAdapter("android:layout_height")
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
