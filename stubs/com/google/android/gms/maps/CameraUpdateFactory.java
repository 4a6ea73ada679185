// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps), which no registry
// serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lacks the library's zoomIn, scrollBy and newLatLngBounds.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
