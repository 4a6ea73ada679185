/*
 * Spinner adapter that restyles each row ArrayAdapter builds. The closed spinner shows its item in
 * the semibold typeface, and the open drop-down list uses the regular one, both on the same text
 * appearance. The sign-up screen uses it for its country list.
 */
package com.belritra.scandium.ui.intro.signup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.fonts.FontManager;
import com.belritra.scandium.ui.fonts.FontSet;

import java.util.List;

public class FontArrayAdapter<T> extends ArrayAdapter<T> {
    public FontArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only because the adapter is built from a layout resource with no text
        // view id, so ArrayAdapter needs that layout's root to be a TextView.
        final TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextAppearance(getContext(), R.style.AppTheme_NormalTextAppearance);
        // The typeface is set after the text appearance so the appearance cannot override it.
        textView.setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.SEMIBOLD));

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTextAppearance(getContext(), R.style.AppTheme_NormalTextAppearance);
        textView.setTypeface(FontManager.getInstance().getTypeface(FontSet.FontStyle.REGULAR));

        return textView;
    }
}
