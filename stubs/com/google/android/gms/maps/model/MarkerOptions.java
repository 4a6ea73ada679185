// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which no registry
// serves: the settings of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Lacks the library's visible, anchor, rotation and zIndex setters, so markers made from it start
 * visible.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    boolean draggable = false;
    boolean flat = false;
    boolean visible = true;
    float alpha = 1.0f;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
