/*
 * Animator evaluator that ignores its start and end values. From the fraction alone it computes a
 * colour matrix that fades an image in from a transparent, darkened grey to full colour. Each call
 * refills one shared array and returns the same ColorMatrix instance.
 */
package com.belritra.scandium.ui.common;

import android.animation.TypeEvaluator;
import android.graphics.ColorMatrix;

public class ColorMatrixEvaluator implements TypeEvaluator {

    float[] matrixValues = new float[20];
    private ColorMatrix colorMatrix = new ColorMatrix();

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        float shift = Math.min(fraction * 3.f, 2.f) / 2.f; // Fade in alpha.
        matrixValues[18] = shift;
        // Example at fraction 0.5: alpha scale is 0.75 and 40 is subtracted from each colour. Each
        // row mixes 0.5 of the grey weights, which sum to 1, with 0.5 of identity. From 5/6 on,
        // the offset is 0, and at 1 the matrix is identity.
        float saturation = Math.round((1.f - Math.min(fraction * 3.f, 2.5f) / 2.5f) * 100.f); // Go from 100 to 0
        matrixValues[4] = matrixValues[9] = matrixValues[14] = -saturation; // Red, green and blue
        float oneMinusS = 1.f - Math.max(0.2f, fraction);
        float red = 0.213f * oneMinusS;
        float green = 0.715f * oneMinusS;
        float blue = 0.072f * oneMinusS;
        matrixValues[0] = red + fraction;
        matrixValues[1] = green;
        matrixValues[2] = blue;
        matrixValues[5] = red;
        matrixValues[6] = green + fraction;
        matrixValues[7] = blue;
        matrixValues[10] = red;
        matrixValues[11] = green;
        matrixValues[12] = blue + fraction;

        // Set the matrix and return.
        colorMatrix.set(matrixValues);
        return colorMatrix;
    }
}
