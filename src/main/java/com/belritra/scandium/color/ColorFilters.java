package com.belritra.scandium.color;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that shift a drawable's brightness, contrast, saturation and hue.
 */
public class ColorFilters {

    // Luminance weights of red, green and blue, as ColorMatrix.setSaturation uses them.
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    private ColorFilters() {
    }

    /**
     * @param brightness -100 to 100, added to every channel as a share of full intensity
     * @param contrast   -100 to 100, scales the channels around mid grey
     * @param saturation -100 to 100, -100 gives grey and 100 doubles the saturation
     * @param hue        degrees the hue is turned by, -180 to 180
     */
    public static ColorFilter createColorFilter(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.postConcat(hueMatrix(clamp(hue, 180)));
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(1f + clamp(saturation, 100) / 100f);
        matrix.postConcat(saturationMatrix);

        float scale = 1f + clamp(contrast, 100) / 100f;
        float offset = 127.5f * (1f - scale) + clamp(brightness, 100) * 2.55f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Turns the hue while keeping the luminance.
     */
    private static ColorMatrix hueMatrix(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new ColorMatrix(new float[]{
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
                LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
                LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static float clamp(int value, int limit) {
        return Math.max(-limit, Math.min(limit, value));
    }
}
