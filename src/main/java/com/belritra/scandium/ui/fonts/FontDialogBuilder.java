/*
 * An AlertDialog builder that wraps the title, the message and both button labels in a span
 * carrying a typeface from the shared FontManager. The title and buttons use semibold and the
 * message uses regular. Each resource-id overload resolves its string and then goes through the
 * matching CharSequence overload, so every path is styled exactly once.
 */
package com.belritra.scandium.ui.fonts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

public class FontDialogBuilder extends AlertDialog.Builder {

    public FontDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog.Builder setTitle(CharSequence title) {
        return super.setTitle(styleText(title, FontSet.FontStyle.SEMIBOLD));
    }

    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public AlertDialog.Builder setMessage(CharSequence message) {
        return super.setMessage(styleText(message, FontSet.FontStyle.REGULAR));
    }

    public AlertDialog.Builder setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setPositiveButton(styleText(text, FontSet.FontStyle.SEMIBOLD), listener);
    }

    public AlertDialog.Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNegativeButton(styleText(text, FontSet.FontStyle.SEMIBOLD), listener);
    }

    public AlertDialog.Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * Null text becomes an empty string before the SpannableString is built. The span then covers
     * the whole text, from 0 to its length. If FontManager has no font set, the span carries a
     * null typeface.
     */
    private SpannableString styleText(CharSequence text, FontSet.FontStyle fontStyle) {
        if (text == null) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        Typeface font = FontManager.getInstance().getTypeface(fontStyle);
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge outside the span. For a
        // fixed label this matters only if the text is edited later.
        spannableString.setSpan( new TypefaceSpan(font), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        return spannableString;
    }
}
