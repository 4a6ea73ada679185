/*
 * Rounds n / m to the nearest int and clamps it, e.g. clamp(7, 2, 0, 3) rounds 3.5 to 4, then
 * gives 3.
 */
package com.belritra.base.camera;

public class MathUtils {

    public static int clamp(float n, float m, int lowerLimit, int upperLimit) {
        return Math.min(upperLimit, Math.max(lowerLimit, Math.round(n / m)));
    }
}
