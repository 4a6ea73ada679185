/*
 * A floating-label input layout whose text uses the semibold face, applied at the end of each
 * constructor. It comes with a binding adapter that sets the focused label color by writing a
 * private TextInputLayout field through reflection.
 */
package com.belritra.scandium.ui.fonts.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

import java.lang.reflect.Field;

public class FontTextInputLayoutSemibold extends TextInputLayout {

    public FontTextInputLayoutSemibold(Context context) {
        super(context);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontTextInputLayoutSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontTextInputLayoutSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    @BindingAdapter("tint")
    public static void setTint(FontTextInputLayoutSemibold pTextInputLayout, @ColorInt int color) {
        try {
            Field focusedTextColorField = TextInputLayout.class.getDeclaredField("mFocusedTextColor");
            focusedTextColorField.setAccessible(true);
            // Builds a list with a single state entry that maps to the given color.
            ColorStateList colorStateList = new ColorStateList(new int[][]{{0}}, new int[]{color});
            focusedTextColorField.set(pTextInputLayout, colorStateList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
