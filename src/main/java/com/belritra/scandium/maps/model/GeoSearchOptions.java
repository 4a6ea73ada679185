/*
 * Carries the coordinates, zoom level and query text that Gson reads for a geo search. The getters
 * return the fields as stored and apply no defaults, so each getter returns null when its key is
 * absent.
 */
package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

/**
 * GeoSearch Options
 */
public class GeoSearchOptions {

    /**
     * Optional latitude.
     */
    @SerializedName("lat")
    private Double lat;

    /**
     * Optional longitude.
     */
    @SerializedName("lng")
    private Double lng;

    /**
     * Optional zoom level.
     */
    @SerializedName("zoom")
    private Integer zoom;

    /**
     * Optional search query.
     */
    @SerializedName("query")
    private String query;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getZoom() {
        return zoom;
    }

    public String getQuery() {
        return query;
    }
}
