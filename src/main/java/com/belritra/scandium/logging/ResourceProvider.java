/*
 * Thin wrapper around a Context that answers string, colour, dimension, locale and files-directory
 * lookups, so callers need only this object.
 */
package com.belritra.scandium.logging;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.Locale;

/** The app's resources, for code that holds no Context. */
public class ResourceProvider {

    private final Context context;

    public ResourceProvider(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        // args fill the format placeholders of the string resource.
        return context.getString(resId, args);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public float getDimension2(int resId) {
        // The dimension converted to pixels for the current display, unrounded.
        return context.getResources().getDimension(resId);
    }

    public Locale getLocale() {
        return context.getResources().getConfiguration().locale;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
