/*
 * Describes one map marker as Gson reads it from JSON: an id, a position array, title and snippet
 * text, drag and flat flags, a colour string, an icon string and an alpha value. No defaults or
 * checks are applied, so each getter returns null for an absent key.
 */
package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

public class MarkerOptions {
    @SerializedName("id")
    private String id;
    /**
     * The getter returns this same array instance, so changes made through it affect this object.
     */
    @SerializedName("position")
    private double[] position;
    @SerializedName("title")
    private String title;
    @SerializedName("snippet")
    private String snippet;
    @SerializedName("draggable")
    private Boolean draggable;
    @SerializedName("flat")
    private Boolean flat;
    @SerializedName("color")
    private String color;
    @SerializedName("icon")
    private String icon;
    /**
     * The Float wrapper keeps a missing alpha as null rather than 0, which would otherwise be
     * indistinguishable from a fully transparent value.
     */
    @SerializedName("alpha")
    private Float alpha;

    public String getId() {
        return id;
    }

    public double[] getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Boolean getDraggable() {
        return draggable;
    }

    public Boolean getFlat() {
        return flat;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public Float getAlpha() {
        return alpha;
    }
}
