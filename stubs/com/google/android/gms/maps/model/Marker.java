// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which no registry serves:
// a marker on the GoogleMap stand-in, keeping what it is set to.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Draws nothing; unlike the library's Marker it has a public constructor and lacks getters such as
 * getSnippet, getAlpha and isDraggable.
 */
public final class Marker {

    private final List<Marker> map;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean flat;
    private boolean visible;
    private float alpha;
    private BitmapDescriptor icon;
    private boolean infoWindowShown = false;

    /**
     * Made by GoogleMap.addMarker; map is the list of markers the map holds.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
        this.flat = options.flat;
        this.visible = options.visible;
        this.alpha = options.alpha;
        this.icon = options.icon;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
