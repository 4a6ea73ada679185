// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model), which no
// registry serves.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Needs no map initialization first, unlike the library's factory, and lacks fromResource and
 * fromAsset.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, HUE_RED);
    }

    /**
     * hue in degrees, 0 to 360 (exclusive).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, HUE_RED);
    }
}
