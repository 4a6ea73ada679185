/*
 * Primary-colored flat button that only swaps the inflated layout for rotated_flat_button; colors,
 * text and forwarding all come from the parent classes.
 */
package com.belritra.scandium.ui.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.scandium.R;

public class RotatedFlatPrimaryButton extends FlatPrimaryButton {
    public RotatedFlatPrimaryButton(Context context) {
        super(context);
    }

    public RotatedFlatPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedFlatPrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rotated_flat_button;
    }

}
