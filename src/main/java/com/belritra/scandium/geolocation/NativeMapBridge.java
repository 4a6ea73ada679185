/*
 * Lets page script drive a native map: each JavaScript-callable method turns its string or number
 * arguments into model objects or enum constants, hands them to the one MapService built in the
 * constructor, and passes an anonymous callback that reports the outcome back to the page through
 * sendCallback. Every request carries two callback ids, one used on success with no payload and
 * one used on failure with the ErrorInfo; getMarkerPosition is the only method whose success
 * carries data. Event listeners work differently: one registration keeps forwarding JSON events to
 * the same callback id until it is removed by id. reset runs the base reset and then clears the
 * map.
 */
package com.belritra.scandium.geolocation;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.maps.model.CameraOptions;
import com.belritra.scandium.maps.model.GeoSearchOptions;
import com.belritra.scandium.maps.model.MapOptions;
import com.belritra.scandium.maps.model.MarkerOptions;
import com.belritra.scandium.maps.model.Navigation;
import com.belritra.scandium.services.events.EventType;
import com.belritra.scandium.services.events.JsonEventListener;
import com.belritra.scandium.services.events.MapService;
import com.belritra.scandium.services.events.PointCallback;
import com.belritra.scandium.services.events.SimpleCallback;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JavaScript interface that forwards map calls from the web view to the native map service.
public class NativeMapBridge extends BaseBridge {

    public static final String API_NAME_V2 = "Native_Map";
    /**
     * Shared by every bridge method and assigned once in the constructor, so all calls from the
     * page act on the same map state held by this one service instance.
     */
    private final MapService mapManager;

    public NativeMapBridge(Context context, BridgeHost bridgeHost, ActivityHost activityHost, ViewManager viewManager, PermissionRequest.PermissionProvider permissionProvider) {
        // The base constructor runs first; createMapManager below is then called from this
        // constructor, so a subclass override runs before that subclass's own field initializers
        // and must not depend on them.
        super(bridgeHost);
        mapManager = createMapManager(context, bridgeHost, activityHost, viewManager, permissionProvider);
    }

    /**
     * Factory hook for the service; because the field is private and final, overriding this method
     * is the only way the shown code lets a subclass supply a different MapService.
     */
    protected MapService createMapManager(Context context, BridgeHost bridgeHost, ActivityHost activityHost, ViewManager viewManager, PermissionRequest.PermissionProvider permissionProvider) {
        return new MapService(context, bridgeHost, activityHost, viewManager, permissionProvider);
    }

    /**
     * Resolves the event name through EventType.getByName and registers a listener under
     * callbackId; every later event of that type is sent to the same id, so one registration can
     * produce many callbacks until removeEventListener drops it.
     */
    @JavascriptInterface
    public void addEventListener(String eventName, final String callbackId) {
        EventType eventType = EventType.getByName(eventName);
        mapManager.addListener(eventType, callbackId, new JsonEventListener() {
            @Override
            public void onEvent(JSONObject param) {
                // The event's JSONObject is forwarded unchanged as the payload; callbackId is
                // final so the anonymous listener can capture it.
                sendCallback(new JsonArgument(callbackId, param));
            }
        });
    }

    @JavascriptInterface
    public void removeEventListener(String eventName, String json) {
        // The json argument must be a JSON array of strings, e.g. ["cb1","cb2"] becomes
        // {"cb1","cb2"}; Gson returns null for a null or empty string, and that null is passed on
        // to removeListeners as is.
        String[] callbackIdArray = new Gson().fromJson(json, String[].class);
        EventType eventType = EventType.getByName(eventName);
        // The ids must match those given earlier to addEventListener for the same event name,
        // since removal is keyed by both the event type and the id.
        mapManager.removeListeners(eventType, callbackIdArray);
    }

    /**
     * Parses the options JSON into MapOptions with the base class helper fromJson2 and asks the
     * service to show the map; the success callback carries only the id, the error callback
     * carries the ErrorInfo, a pattern every method below repeats.
     */
    @JavascriptInterface
    public void show(String options, final String successCallbackId, final String errorCallbackId) {
        MapOptions mapOptionsModel = fromJson2(options, MapOptions.class);
        mapManager.showMap(mapOptionsModel, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Clears the map through the service; reset also calls this method, passing null for both
     * callback ids.
     */
    @JavascriptInterface
    public void hide(final String successCallbackId, final String errorCallbackId) {
        mapManager.clearMap(new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * The zoomValue and position are handed to setPadding; position must exactly match a
     * MapOptions.MapPosition constant name, because Enum.valueOf is case-sensitive.
     */
    @JavascriptInterface
    public void resize(float zoomValue, String position,
            final String successCallbackId, final String errorCallbackId) {

        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null, before the service is reached, so in those cases neither
        // callback id is ever sent.
        MapOptions.MapPosition mapPosition = MapOptions.MapPosition.valueOf(position);
        mapManager.setPadding(zoomValue, mapPosition, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Switches the map type; name is matched against MapOptions.MapType constants exactly as in
     * resize.
     */
    @JavascriptInterface
    public void setType(String name, final String successCallbackId, final String errorCallbackId) {

        // Same valueOf rule as above: an unmatched or null name throws here and no callback is
        // sent.
        MapOptions.MapType mapType = MapOptions.MapType.valueOf(name);
        mapManager.setMapType(mapType, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Moves the camera to a point given as two floats from the page.
     */
    @JavascriptInterface
    public void setLocation(float lat, float lon,
            final String successCallbackId, final String errorCallbackId) {

        // The floats are widened to double in a two-element array with latitude at index 0 and
        // longitude at index 1; e.g. setLocation(48.5f, 2.25f, ...) passes {48.5, 2.25} to
        // moveCamera.
        mapManager.moveCamera(new double[] { lat, lon }, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Sets an integer zoom level; the value is passed to the service without any range check in
     * this bridge.
     */
    @JavascriptInterface
    public void setZoom(int zoomValue,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setZoom(zoomValue, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Adds several markers in one call; the service gets a single callback for the whole array, so
     * the page hears one success or one error, not one per marker.
     */
    @JavascriptInterface
    public void addMarkers(String markers,
            final String successCallbackId, final String errorCallbackId) {

        // The markers string must be a JSON array, since it is parsed into MarkerOptions[]; a single
        // JSON object does not fit that type.
        MarkerOptions[] classMarkers = fromJson2(markers, MarkerOptions[].class);
        mapManager.addMarkers(classMarkers, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Removes every marker through one service call, with the usual single success or error
     * callback.
     */
    @JavascriptInterface
    public void clearMarkers(final String successCallbackId, final String errorCallbackId) {

        mapManager.removeAllMarkers(new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Makes the marker with this tag visible; it shares setMarkerVisible with hideMarker,
     * differing only in the true flag.
     */
    @JavascriptInterface
    public void showMarker(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerVisible(true, markerTag, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Hides the marker with this tag by passing false to the same setMarkerVisible call used by
     * showMarker.
     */
    @JavascriptInterface
    public void hideMarker(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerVisible(false, markerTag, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Removes one marker identified by its tag; how an unknown tag is reported is left to the
     * service.
     */
    @JavascriptInterface
    public void removeMarker(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.removeMarker(markerTag, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Opens the info window of the tagged marker; shares setMarkerInfoWindow with
     * hideMarkerInfoWindow, passing true.
     */
    @JavascriptInterface
    public void showMarkerInfoWindow(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerInfoWindow(true, markerTag, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Closes the info window of the tagged marker by passing false to setMarkerInfoWindow.
     */
    @JavascriptInterface
    public void hideMarkerInfoWindow(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerInfoWindow(false, markerTag, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Uses a PointCallback instead of SimpleCallback, because the result is a coordinate pair that
     * must be returned to the page.
     */
    @JavascriptInterface
    public void getMarkerPosition(String markerTag,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.getMarkerPosition(markerTag, new PointCallback() {

            @Override
            public void onSuccess(double lat, double lon) {
                // The point is sent as a JSON array in latitude, longitude order; e.g. lat 51.5
                // and lon -0.12 give [51.5,-0.12].
                JSONArray point = new JSONArray();
                // JSONArray.put(double) throws JSONException for NaN or infinite values; the
                // exception is printed and the success callback is still sent with the values
                // added before it, so a NaN latitude yields an empty array.
                try {
                    point.put(lat);
                    point.put(lon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendCallback(new JsonArgument(successCallbackId, point));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Moves the tagged marker; latitude comes before longitude in both this signature and the
     * service call.
     */
    @JavascriptInterface
    public void setMarkerPosition(String markerTag, float lat, float lon,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerPosition(markerTag, lat, lon, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Replaces the marker's title with the given text; the string is passed through without checks
     * here.
     */
    @JavascriptInterface
    public void setMarkerTitle(String markerTag, String text,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerTitle(markerTag, text, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Replaces the marker's snippet text; like the title, it is forwarded unchanged to the
     * service.
     */
    @JavascriptInterface
    public void setMarkerSnippet(String markerTag, String text,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerSnippet(markerTag, text, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Turns dragging on or off for the tagged marker according to the boolean from the page.
     */
    @JavascriptInterface
    public void setMarkerDraggable(String markerTag, boolean draggable,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerDraggable(markerTag, draggable, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Sets whether the tagged marker is drawn flat, using the boolean from the page as given.
     */
    @JavascriptInterface
    public void setMarkerFlat(String markerTag, boolean flat,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerFlat(markerTag, flat, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Passes the color string as received; how it is parsed, and whether a bad value leads to the
     * error callback, depends on MapService.
     */
    @JavascriptInterface
    public void setMarkerColor(String markerTag, String color,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerColor(markerTag, color, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Passes the icon string as received to setMarkerIcon; its format is interpreted by the
     * service, not here.
     */
    @JavascriptInterface
    public void setMarkerIcon(String markerTag, String icon,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerIcon(markerTag, icon, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Forwards the alpha value unchanged; no range check is made in this bridge.
     */
    @JavascriptInterface
    public void setMarkerAlpha(String markerTag, float alpha,
            final String successCallbackId, final String errorCallbackId) {

        mapManager.setMarkerAlpha(markerTag, alpha, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Parses the JSON into GeoSearchOptions and asks the service to show that location through
     * showLocation.
     */
    @JavascriptInterface
    public void openGoogleMapsApp(String geoSearchOptions,
            final String successCallbackId, final String errorCallbackId) {

        GeoSearchOptions geoSearchOptionsModel = fromJson2(geoSearchOptions, GeoSearchOptions.class);
        mapManager.showLocation(geoSearchOptionsModel, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Parses the JSON into a Navigation model and hands it to the service's navigate method.
     */
    @JavascriptInterface
    public void openGoogleNavigationApp(String navigationOptions,
            final String successCallbackId, final String errorCallbackId) {

        Navigation navigationOptionsModel = fromJson2(navigationOptions, Navigation.class);
        mapManager.navigate(navigationOptionsModel, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Parses the JSON into CameraOptions and passes it to showStreetView; the parameter name is
     * reused for the JSON text, and the parsed model is held in cameraPosition2.
     */
    @JavascriptInterface
    public void openGoogleMapsStreetViewApp(String cameraPosition,
            final String successCallbackId, final String errorCallbackId) {

        CameraOptions cameraPosition2 = fromJson2(cameraPosition, CameraOptions.class);
        mapManager.showStreetView(cameraPosition2, new SimpleCallback() {

            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successCallbackId));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                sendCallback(new JsonArgument(errorCallbackId, errorInfo));
            }
        });
    }

    /**
     * Runs the base reset first, then clears the map through hide; both callback ids are null
     * here, so the outcome is not tied to any id the page supplied.
     */
    @Override
    public void reset() {
        super.reset();
        hide(null, null);
    }
}
