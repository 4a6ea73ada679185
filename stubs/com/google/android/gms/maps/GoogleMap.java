// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which no registry serves:
// keeps the map type, camera, markers, settings and listeners it is given; shows nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled = false;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Fixed here; the library's limits depend on the map type and the camera's location.
     */
    public float getMinZoomLevel() {
        return 2;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored here; the library throws SecurityException when no location permission is
     * granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * A touch dx, dy pixels from the view's centre, at the camera's zoom (256 pixels show the whole
     * world at zoom 0).
     */
    void tap(float dx, float dy, boolean longPress) {
        // Maps pixels to degrees linearly, unlike the library's Mercator projection, and ignores
        // screen density.
        double degreesPerPixel = 360 / (256 * Math.pow(2, cameraPosition.zoom));
        LatLng point = new LatLng(cameraPosition.target.latitude - dy * degreesPerPixel,
                cameraPosition.target.longitude + dx * degreesPerPixel);
        if (longPress && longClickListener != null) {
            longClickListener.onMapLongClick(point);
        } else if (!longPress && clickListener != null) {
            clickListener.onMapClick(point);
        }
    }
}
