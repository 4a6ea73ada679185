/*
 * Base for a font family whose four weights are each loaded from assets once, in the constructor.
 * Lookups of a missing weight fall back along a fixed chain toward REGULAR.
 */
package com.belritra.scandium.ui.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.belritra.scandium.logging.Logger;

import java.util.HashMap;
import java.util.Locale;

public abstract class FontSet {

    public enum FontStyle {
        REGULAR,
        LIGHT,
        SEMIBOLD,
        BOLD
    }

    private HashMap<FontStyle, Typeface> typefaces = new HashMap<>();

    /**
     * getFamilyName is a subclass method called from this constructor, so fields of the subclass
     * are not yet set and the name must not depend on them. A style that fails to load stays
     * mapped to null instead of aborting construction.
     */
    public FontSet(AssetManager assets) {
        for (FontStyle style: FontStyle.values()) {
            Typeface typeface = loadTypeface(assets, style);
            typefaces.put(style, typeface);
        }
    }

    protected abstract String getFamilyName();

    /**
     * A missing SEMIBOLD falls back to BOLD, which in turn falls back to REGULAR; LIGHT falls back
     * to REGULAR. A missing REGULAR yields null. For example, with only the regular file present,
     * SEMIBOLD resolves through BOLD to REGULAR.
     */
    public Typeface getTypeface(FontSet.FontStyle fontStyle) {
        Typeface typeface = typefaces.get(fontStyle);
        if (typeface == null) {
            if (fontStyle == FontStyle.SEMIBOLD) {
                typeface = getTypeface(FontStyle.BOLD);
            } else if (fontStyle == FontStyle.BOLD || fontStyle == FontStyle.LIGHT) {
                typeface = getTypeface(FontStyle.REGULAR);
            }
        }
        return typeface;
    }

    private Typeface loadTypeface(AssetManager assets, FontStyle fontStyle) {
        Typeface typeface = null;
        try {
            // The asset name is the family, an underscore, the lowercased style and ".ttf", for
            // example "opensans_semibold.ttf". Locale.US keeps the lowercasing stable under
            // locales such as Turkish, where "I" lowercases differently.
            typeface = Typeface.createFromAsset(assets, getFamilyName() + "_" + fontStyle.toString().toLowerCase(Locale.US) + ".ttf");
        } catch (Exception e) {
            Logger.warn("Font", "Font style " + fontStyle.toString() + " does not exist for font " + getFamilyName());
        }
        return typeface;
    }
}
