package com.belritra.scandium.maps.model;

import com.google.gson.annotations.SerializedName;

/**
 * GeoLocation Options
 */

public class GeoLocationOptions {

    /**
     * Whether to request GPS high accuracy.
     */
    @SerializedName("highAccuracy")
    private boolean highAccuracy = false;

    /**
     * Maximum length of time (in milliseconds) that is allowed to pass
     * until the corresponding geolocation information is returned.
     */
    @SerializedName("timeout")
    private Integer timeout = 10000;

    /**
     * False unless the incoming JSON sets highAccuracy to true.
     */
    public boolean requiresHighAccuracy() {
        return highAccuracy;
    }

    /**
     * Returns 10000 ms when the JSON has no timeout key, because Gson keeps the value set by the
     * field initializer.
     */
    public Integer getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "GeoLocationOptions{" +
                "highAccuracy=" + highAccuracy +
                ", timeout=" + timeout +
                '}';
    }
}
