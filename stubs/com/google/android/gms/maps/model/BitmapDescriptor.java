// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), which no
// registry serves: the marker image it was made from (a bitmap, or a hue of the default marker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
