/*
 * Holds camera position values that Gson reads from the JSON keys lat, lng, zoom, bearing and
 * tilt. Every field is a wrapper type, so a missing key gives null from its getter rather than
 * zero.
 */
package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

public class CameraOptions {

    @SerializedName("lat")
    private Double lat;
    @SerializedName("lng")
    private Double lng;
    @SerializedName("zoom")
    private Integer zoom;
    @SerializedName("bearing")
    private Integer bearing;
    @SerializedName("tilt")
    private Integer tilt;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getZoom() {
        return zoom;
    }

    public Integer getBearing() {
        return bearing;
    }

    public Integer getTilt() {
        return tilt;
    }
}
