/*
 * Colors the flat button from the app color set held in the asset store, using its primary action
 * background and text values, and falls back to bundled color resources when no color set is
 * stored.
 */
package com.belritra.scandium.ui.views.buttons;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.backend.dto.DeviceConfig;

public class FlatPrimaryButton extends FlatButton {
    public FlatPrimaryButton(Context context) {
        super(context);
    }

    public FlatPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatPrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyColors() {
        // Looked up again for every new button; the stored strings go through Color.parseColor,
        // which throws IllegalArgumentException on a value it cannot parse, such as an empty
        // string.
        DeviceConfig.Color color = ScandiumApplication.applicationComponent.provideAppStorage().getDataService().getAssetStore().getAppColor();

        if (color != null) {
            this.setBackgroundColor(Color.parseColor(color.getPrimaryAction()));
            this.setTextColor(Color.parseColor(color.getPrimaryActionText()));
        } else {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_action));
            this.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_action_text));
        }
    }
}
