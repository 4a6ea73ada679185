/*
 * Receives either a location snapshot or an error for one watcher.
 */
package com.belritra.scandium.services.location.geolocation;

import com.belritra.error.ErrorInfo;

public interface GeoLocationListener {

    void onSuccess(GeoLocation location);
    void onError(ErrorInfo error);
}
