/*
 * A text view locked to the semibold face from the FontManager singleton. Every constructor calls
 * through to AppCompatTextView first and sets the typeface afterwards, so the semibold face
 * overrides any typeface given in XML attributes or in the view's style.
 */
package com.belritra.scandium.ui.fonts.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

public class FontTextViewSemibold extends AppCompatTextView {

    public FontTextViewSemibold(Context context) {
        super(context);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontTextViewSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontTextViewSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }
}
