/*
 * Process-wide holder for the current FontSet, created lazily on the first getInstance call.
 * setFont must be called before typefaces are requested; until then getTypeface logs a warning and
 * returns null.
 */
package com.belritra.scandium.ui.fonts;

import android.graphics.Typeface;

import com.belritra.scandium.logging.Logger;

public class FontManager {

    private static FontManager instance = null;
    private FontSet font = null;

    private FontManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. setFont and
     * getTypeface are not synchronized.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    public void setFont(FontSet font) {
        this.font = font;
    }

    public Typeface getTypeface(FontSet.FontStyle fontStyle) {
        if (font != null) {
            return font.getTypeface(fontStyle);
        } else {
            Logger.warn("FontManagaer", "No font set on FontManager");
            return null;
        }
    }
}
