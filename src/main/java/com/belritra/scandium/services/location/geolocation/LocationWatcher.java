/*
 * Holds one caller's watch registration: an id for later removal, the options, the listener, and
 * whether it keeps receiving updates. When continuous is false, LocationService drops the watcher
 * after the first success or error it delivers.
 */
package com.belritra.scandium.services.location.geolocation;

import com.belritra.scandium.maps.model.GeoLocationOptions;

public class LocationWatcher {

    private final String id;
    private final GeoLocationOptions request;
    private final GeoLocationListener callback;
    private final boolean continuous;


    public LocationWatcher(String id, GeoLocationOptions request, GeoLocationListener callback, boolean continuous) {
        this.id = id;
        this.request = request;
        this.callback = callback;
        this.continuous = continuous;
    }
    protected String getId() {
        return id;
    }

    protected GeoLocationOptions getRequest() {
        return request;
    }

    protected GeoLocationListener getCallback() {
        return callback;
    }

    protected boolean isContinuous() {
        return continuous;
    }
}
