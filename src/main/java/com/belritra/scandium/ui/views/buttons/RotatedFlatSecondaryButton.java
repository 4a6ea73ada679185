/*
 * Secondary-colored flat button that inflates rotated_flat_button instead of the default layout,
 * leaving colors and behavior to FlatSecondaryButton.
 */
package com.belritra.scandium.ui.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.scandium.R;

public class RotatedFlatSecondaryButton extends FlatSecondaryButton {

    public RotatedFlatSecondaryButton(Context context) {
        super(context);
    }

    public RotatedFlatSecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedFlatSecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rotated_flat_button;
    }
}
