/*
 * Same as the primary variant but with the secondary action background and text colors, and the
 * secondary_action resources as the fallback when the asset store holds no color set.
 */
package com.belritra.scandium.ui.views.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.backend.dto.DeviceConfig;

public class FlatSecondaryButton extends FlatButton {
    public FlatSecondaryButton(Context context) {
        super(context);
    }

    public FlatSecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatSecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyColors() {
        DeviceConfig.Color color = ScandiumApplication.applicationComponent.provideAppStorage().getDataService().getAssetStore().getAppColor();

        // Both stored values must be parseable color strings, otherwise Color.parseColor throws
        // here during construction.
        if (color != null) {
            this.setBackgroundColor(Color.parseColor(color.getSecondaryAction()));
            this.setTextColor(Color.parseColor(color.getSecondaryActionText()));
        } else {
            // Resources.getColor(int) resolves the color without a theme, unlike the ContextCompat
            // call used in the primary button.
            this.setBackgroundColor(getContext().getResources().getColor(R.color.secondary_action));
            this.setTextColor(getContext().getResources().getColor(R.color.secondary_action_text));
        }
    }
}
