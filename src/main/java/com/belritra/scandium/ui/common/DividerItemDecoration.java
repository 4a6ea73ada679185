/*
 * Draws a divider drawable over the bottom edge of every visible RecyclerView child after the
 * children are drawn. It spans the list's padded width minus an extra right inset.
 */
package com.belritra.scandium.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belritra.scandium.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int rightInset;
    private Drawable divider;

    public DividerItemDecoration(Context context, int rightInset) {
        divider = context.getResources().getDrawable(R.drawable.divider_line);
        this.rightInset = rightInset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight() - this.rightInset;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Centres the divider on the child's bottom margin edge. With a 2 px drawable and an
            // edge at 100, it covers 99 to 101.
            int top = (int) (child.getBottom() + params.bottomMargin -
                    (divider.getIntrinsicHeight() / 2));
            int bottom = top + divider.getIntrinsicHeight();

            // Alpha and horizontal translation follow the child, so dividers fade and slide
            // together with item animations such as swipes.
            divider.setAlpha((int) (child.getAlpha() * 255));
            divider.setBounds((int) child.getTranslationX() + left, top,
                    (int) child.getTranslationX() + right, bottom);
            divider.draw(c);
        }
    }
}
