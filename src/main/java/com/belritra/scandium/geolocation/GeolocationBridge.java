/*
 * Lets page script request a single position, or start and stop named position watches, through a
 * LocationService, and answers by sending JsonArgument values to the script callbacks named in
 * each call. Options arrive as JSON and are decoded with fromJson2 into GeoLocationOptions. The
 * activity lifecycle drives the service: onStart resumes it, onResume restarts it if paused,
 * onPause pauses it and onStop stops it.
 */
package com.belritra.scandium.geolocation;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.maps.model.GeoLocationOptions;
import com.belritra.scandium.services.location.geolocation.GeoLocation;
import com.belritra.scandium.services.location.geolocation.GeoLocationListener;
import com.belritra.scandium.services.location.geolocation.LocationService;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.error.ErrorInfo;

public class GeolocationBridge extends BaseBridge implements Lifecycle {

    public static final String API_NAME_V2 = "Native_Geolocation";

    private final LocationService locationService;

    public GeolocationBridge(Context context, BridgeHost host, PermissionRequest.PermissionProvider provider) {
        super(host);
        locationService = createLocationService(context, provider);
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers have
     * run.
     */
    protected LocationService createLocationService(Context context, PermissionRequest.PermissionProvider provider) {
        return new LocationService(context, provider);
    }

    @JavascriptInterface
    public void getPosition(final String successName, final String errorName, String options) {
        GeoLocationOptions options2 = fromJson2(options, GeoLocationOptions.class);
        // Uses a fresh id from generateId and passes false where startWatch passes true; the id is
        // not returned, so script never learns it.
        locationService.addWatcher(locationService.generateId(), options2, new GeoLocationListener() {
            @Override
            public void onSuccess(GeoLocation value) {
                // Each value the service reports is sent as the GeoLocation argument.
                sendCallback(new JsonArgument(successName, value));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorName, error));
            }
        }, false);
    }

    @JavascriptInterface
    public void startWatch(String id, final String successName, final String errorName, String options) {
        GeoLocationOptions options2 = fromJson2(options, GeoLocationOptions.class);
        // The id comes from the script, which must pass the same id to stopWatch to remove this
        // watcher.
        locationService.addWatcher(id, options2, new GeoLocationListener() {
            @Override
            public void onSuccess(GeoLocation value) {
                sendCallback(new JsonArgument(successName, value));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorName, error));
            }
        }, true);
    }

    @JavascriptInterface
    public void stopWatch(String id, String successName, String errorName) {
        locationService.removeWatcher(id);
        // Success is reported right after removeWatcher, with only the callback name and no value.
        sendCallback(new JsonArgument(successName));
    }

    @Override
    public void onStart() {
        locationService.resume();
    }

    @Override
    public void onResume() {
        locationService.restartIfPaused();
    }

    @Override
    public void onPause() {
        locationService.pause();
    }

    @Override
    public void onStop() {
        locationService.stop();
    }

    @Override
    public void onDestroy() {

    }
}
