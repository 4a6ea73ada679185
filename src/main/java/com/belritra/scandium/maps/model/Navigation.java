/*
 * Holds a navigation destination string and a travel mode read by Gson. getMode falls back to
 * DRIVE when the mode key is missing or its value matches no constant.
 */
package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

public class Navigation {
    public enum NavigationMode {DRIVE, WALK, BICYCLE}

    public static final NavigationMode DEFAULT_NAVIGATION_MODE = NavigationMode.DRIVE;
    @SerializedName("destination")
    private String destination;
    @SerializedName("mode")
    private NavigationMode mode;

    public String getDestination() {
        return destination;
    }

    public NavigationMode getMode() {
        return mode == null ? DEFAULT_NAVIGATION_MODE : mode;
    }
}
