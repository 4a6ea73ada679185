/*
 * A button whose label uses the semibold face from the shared FontManager, plus a data-binding
 * adapter that tints the background of any view with a single color.
 */
package com.belritra.scandium.ui.fonts.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

public class FontButtonSemibold extends AppCompatButton {

    public FontButtonSemibold(Context context) {
        super(context);
        // The typeface is set after super returns, so it replaces any typeface from XML attributes
        // or style. All three constructors end the same way.
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontButtonSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontButtonSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    @BindingAdapter("backgroundTint")
    public static void setBackgroundTint(View pView, @ColorInt int color) {
        // ColorStateList.valueOf maps every state to the one color, so pressed, focused and
        // disabled backgrounds all get the same tint.
        ViewCompat.setBackgroundTintList(pView, ColorStateList.valueOf(color));
    }
}
