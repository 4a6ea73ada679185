/*
 * A text-input field in the semibold face, with a binding adapter that recolors its text cursor
 * through reflection on private TextView fields. The adapter reads the cursor resource id, loads
 * and tints that drawable, and then stores it in the editor object that TextView holds.
 * getDrawableCompat picks the resource loader that suits the API level.
 */
package com.belritra.scandium.ui.fonts.views;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

import java.lang.reflect.Field;

public class FontEditTextSemibold extends TextInputEditText {

    public FontEditTextSemibold(Context context) {
        super(context);
        // Each constructor ends by replacing the typeface from attributes with the shared semibold
        // one.
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontEditTextSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    public FontEditTextSemibold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));
    }

    @BindingAdapter("cursorTint")
    public static void setCursorTint(FontEditTextSemibold view, @ColorInt int color) {
        // Any exception is swallowed, and the cursor keeps its previous look. This covers a field
        // absent on the running platform and a resource id that does not resolve.
        try {
            // The lookup goes through TextView itself because getDeclaredField does not search
            // superclasses.
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            Drawable drawable = getDrawableCompat(view.getContext(), cursorResField.getInt(view));
            if (drawable != null) {
                // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in
                // the given color.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(view);
                Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
                cursorDrawableField.setAccessible(true);
                // Both slots of the editor's cursor array receive the same tinted drawable.
                cursorDrawableField.set(editor, new Drawable[] { drawable, drawable });
            }
        } catch (Exception ignored) { }
    }

    private static Drawable getDrawableCompat(Context context, int id) {
        // Context.getDrawable exists only from API 21, so older versions go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT < 21)
            return context.getResources().getDrawable(id);
        else
            return context.getDrawable(id);
    }
}
