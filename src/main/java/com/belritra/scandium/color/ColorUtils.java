package com.belritra.scandium.color;

import android.graphics.Color;

/**
 * Derives shades of a colour by changing its brightness (the HSV value), keeping hue, saturation
 * and alpha.
 */
public class ColorUtils {

    private static final float FACTOR = 0.8f;

    private ColorUtils() {
    }

    /**
     * The shade used for status bars and pressed states: 80 % of the brightness.
     */
    public static int darken(int color) {
        return scaleValue(color, FACTOR);
    }

    /**
     * The opposite step of darken: brightness divided by 0.8, at most full brightness.
     */
    public static int lighten(int color) {
        return scaleValue(color, 1f / FACTOR);
    }

    private static int scaleValue(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
