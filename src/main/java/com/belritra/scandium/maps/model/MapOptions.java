/*
 * Holds map display settings that Gson reads from JSON. The size, position, map type and zoom
 * getters substitute the class defaults when a key is missing; for example, no zoom key gives 5
 * and no size key gives 1. Location and the ui flags are returned as stored, so null means the
 * setting was not given and the caller decides. Enum values are matched by constant name, so
 * "mapType":"HYBRID" selects HYBRID.
 */
package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

public class MapOptions {

    public static final float DEFAULT_SIZE = 1;
    public static final MapPosition DEFAULT_POSITION = MapPosition.TOP;
    public static final int DEFAULT_ZOOM = 5;
    public static final MapType DEFAULT_MAP_TYPE = MapType.NORMAL;

    /**
     * Gson matches these constants by name; a string that matches none deserializes to null, which
     * getMapType turns into NORMAL.
     */
    public enum MapType {NORMAL, HYBRID, SATELLITE, TERRAIN}

    public enum MapPosition {TOP, BOTTOM}

    /**
     * The explicit no-argument constructor gives Gson a constructor to call when it creates
     * instances.
     */
    public MapOptions() {
    }

    @SerializedName("size")
    private Float size;

    @SerializedName("position")
    private MapPosition position;

    @SerializedName("mapType")
    private MapType mapType;

    /**
     * Array length and order are not checked here; the getter returns the same array that Gson
     * filled.
     */
    @SerializedName("location")
    private double[] location;

    @SerializedName("zoom")
    private Integer zoom;

    /**
     * Each ui flag is a Boolean wrapper, so it can be true, false or null when the key is absent,
     * and no default is applied.
     */
    @SerializedName("uiZoomControls")
    private Boolean uiZoomControls;

    @SerializedName("uiCompass")
    private Boolean uiCompass;

    @SerializedName("uiZoomGestures")
    private Boolean uiZoomGestures;

    @SerializedName("uiScrollGestures")
    private Boolean uiScrollGestures;

    @SerializedName("uiRotateGestures")
    private Boolean uiRotateGestures;

    @SerializedName("uiTiltGestures")
    private Boolean uiTiltGestures;

    @SerializedName("uiMapToolbar")
    private Boolean uiMapToolbar;

    @SerializedName("uiMyLocationButton")
    private Boolean uiMyLocationButton;

    @SerializedName("uiIndoorLevelPicker")
    private Boolean uiIndoorLevelPicker;

    public Float getSize() {
        // The conditional has type float, so size is unboxed only when it is non-null, and the
        // result is boxed again for the Float return.
        return size == null ? DEFAULT_SIZE : size;
    }

    public MapPosition getPosition() {
        return position == null ? DEFAULT_POSITION : position;
    }

    public MapType getMapType() {
        return mapType == null ? DEFAULT_MAP_TYPE : mapType;
    }

    public double[] getLocation() {
        return location;
    }

    public Integer getZoom() {
        // Zoom follows the same pattern: null gives DEFAULT_ZOOM, which is 5, and any value
        // present, including 0, is returned unchanged.
        return zoom == null ? DEFAULT_ZOOM : zoom;
    }

    public Boolean getUiZoomControls() {
        return uiZoomControls;
    }

    public Boolean getUiCompass() {
        return uiCompass;
    }

    public Boolean getUiZoomGestures() {
        return uiZoomGestures;
    }

    public Boolean getUiScrollGestures() {
        return uiScrollGestures;
    }

    public Boolean getUiRotateGestures() {
        return uiRotateGestures;
    }

    public Boolean getUiTiltGestures() {
        return uiTiltGestures;
    }

    public Boolean getUiMapToolbar() {
        return uiMapToolbar;
    }

    public Boolean getUiMyLocationButton() {
        return uiMyLocationButton;
    }

    public Boolean getUiIndoorLevelPicker() {
        return uiIndoorLevelPicker;
    }
}
