/*
 * Manages one embedded Google map and its markers for a web page, and opens the Google Maps app
 * for places, navigation and Street View. showMap creates the MapView once and stores the
 * GoogleMap when getMapAsync reports ready; onMap and onMarker gate the other map and marker calls
 * on that stored map. clearMap resets the view, map and marker registry, after which showMap
 * starts over. The listener registry is guarded by the instance lock, view and map state change in
 * runnables posted to the main handler, and showLocation, navigate and showStreetView run on the
 * caller's thread.
 */
package com.belritra.scandium.services.events;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.belritra.error.ErrorInfo;
import com.belritra.error.ErrorInfo.ErrorCode;
import com.belritra.scandium.R;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.maps.model.CameraOptions;
import com.belritra.scandium.maps.model.GeoSearchOptions;
import com.belritra.scandium.maps.model.MapOptions;
import com.belritra.scandium.maps.model.MarkerOptions;
import com.belritra.scandium.maps.model.Navigation;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.web.file.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google map shown as a subview next to the task's web view, with markers keyed by the page's
 * marker ids, and the hand-over to the Google Maps app. Every call is posted to the main thread;
 * map calls before show() fail with MAP_NOT_INITIALIZED.
 */
public class MapService {
    /**
     * Set as the intent package so only the Google Maps app can handle the view intents.
     */
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    private final Context context;
    private final BridgeHost bridgeHost;
    private final ViewManager viewManager;
    /**
     * Built once and used only to turn on the my-location button in setUpMap.
     */
    private final PermissionRequest locationPermission;
    /**
     * Main-thread handler; mapView, map, position and the marker registry are changed only in
     * runnables posted here or in the map's own callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null from the first showMap until clearMap; map is set only once the current view
     * reports ready, so map can be null while mapView is not.
     */
    private MapView mapView = null;
    private GoogleMap map = null;
    /**
     * The side the subview currently sits on, passed to resizeSubview as the old position.
     */
    private ViewManager.Position position = ViewManager.Position.TOP;
    /**
     * Registry of added markers keyed by the page's id; one marker per id, so adding under a used
     * id must remove the old marker first.
     */
    private final Map<String, Marker> markers = new LinkedHashMap<>();
    /**
     * Per event type, listeners keyed by callback id; read and written only while holding this
     * object's lock.
     */
    private final Map<EventType, Map<String, JsonEventListener>> listeners = new HashMap<>();

    public MapService(Context context, BridgeHost bridgeHost, ActivityHost activityHost, ViewManager viewManager, PermissionRequest.PermissionProvider permissionProvider) {
        this.context = context;
        this.bridgeHost = bridgeHost;
        this.viewManager = viewManager;
        this.locationPermission = new PermissionRequest(permissionProvider,
                Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.location_permission_title,
                R.string.location_permission_message);
    }

    /**
     * A null event type (an unknown name) is ignored. A listener added under an id already in use
     * replaces the earlier one.
     */
    public synchronized void addListener(EventType eventType, String callbackId, JsonEventListener listener) {
        if (eventType == null) {
            return;
        }
        // The inner map is created on the first listener of a type; LinkedHashMap keeps
        // notifications in registration order.
        Map<String, JsonEventListener> byId = listeners.get(eventType);
        if (byId == null) {
            byId = new LinkedHashMap<>();
            listeners.put(eventType, byId);
        }
        byId.put(callbackId, listener);
    }

    public synchronized void removeListeners(EventType eventType, String[] callbackIds) {
        Map<String, JsonEventListener> byId = listeners.get(eventType);
        // Nothing happens when no listener of that type was ever added or callbackIds is null, and
        // unknown ids are skipped by remove.
        if (byId != null && callbackIds != null) {
            for (String id : callbackIds) {
                byId.remove(id);
            }
        }
    }

    /**
     * Creates the map on the first call, otherwise only resizes and moves the existing view, then
     * completes setup once the map is ready; calling it again re-applies the options and zoom.
     */
    public void showMap(final MapOptions options, final SimpleCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ViewManager.Position newPosition = toPosition(options.getPosition());
                if (mapView == null) {
                    mapView = new MapView(context);
                    // MapView needs its host lifecycle forwarded: it is created here with no saved
                    // state and resumed, then paused and destroyed in clearMap.
                    mapView.onCreate(null);
                    mapView.onResume();
                    viewManager.addSubview(mapView, options.getSize(), newPosition);
                    // Recording the position now makes the resize below see equal old and new
                    // positions on the first show.
                    position = newPosition;
                }
                // Runs on each call, including just after the add, so the size is applied and the
                // view made visible.
                viewManager.resizeSubview(mapView, options.getSize(), position, newPosition, View.VISIBLE);
                position = newPosition;

                // The instance shown by this call; clearMap, or a new view created after clearMap,
                // makes mapView differ when onMapReady arrives.
                final MapView shownView = mapView;
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // The map was hidden again before it got ready.
                        if (mapView != shownView) {
                            callback.onError(new ErrorInfo(ErrorCode.MAP_NOT_INITIALIZED));
                            return;
                        }
                        // Stored before setUpMap and before success, because setUpMap, onMap and
                        // the permission callback all read this field.
                        map = googleMap;
                        setUpMap(options);

                        double[] location = options.getLocation();
                        if (location != null) {
                            // An invalid location, e.g. [91, 0] with latitude above 90, reports an
                            // error after setup has run; the map stays usable but the zoom below
                            // is not applied.
                            if (!isValid(location)) {
                                callback.onError(new ErrorInfo(ErrorCode.MAP_COORDINATES_INVALID));
                                return;
                            }
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location[0], location[1])));
                        }
                        // Zoom is applied after any move, so the camera ends at the requested
                        // location and zoom.
                        map.moveCamera(CameraUpdateFactory.zoomTo(options.getZoom()));
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    private void setUpMap(MapOptions options) {
        // The map type is always set; each UI flag below changes only when given, so a null keeps
        // the map's current setting.
        map.setMapType(toGoogleMapType(options.getMapType()));

        UiSettings settings = map.getUiSettings();
        if (options.getUiZoomControls() != null) settings.setZoomControlsEnabled(options.getUiZoomControls());
        if (options.getUiCompass() != null) settings.setCompassEnabled(options.getUiCompass());
        if (options.getUiZoomGestures() != null) settings.setZoomGesturesEnabled(options.getUiZoomGestures());
        if (options.getUiScrollGestures() != null) settings.setScrollGesturesEnabled(options.getUiScrollGestures());
        if (options.getUiRotateGestures() != null) settings.setRotateGesturesEnabled(options.getUiRotateGestures());
        if (options.getUiTiltGestures() != null) settings.setTiltGesturesEnabled(options.getUiTiltGestures());
        if (options.getUiMapToolbar() != null) settings.setMapToolbarEnabled(options.getUiMapToolbar());
        if (options.getUiIndoorLevelPicker() != null) settings.setIndoorLevelPickerEnabled(options.getUiIndoorLevelPicker());

        // The my-location button needs the location permission; without it the button stays off.
        if (Boolean.TRUE.equals(options.getUiMyLocationButton())) {
            locationPermission.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
                @Override
                public void onGranted() {
                    // The request can finish after clearMap has reset map, so the grant is applied
                    // only to a map still shown.
                    if (map != null) {
                        map.setMyLocationEnabled(true);
                        map.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }

                @Override
                public void onDenied() {
                    Logger.warn("MapService", "No location permission, the my-location button stays off");
                }
            }, handler, true);
        }

        // Click listeners are set on each setup, replacing those of an earlier showMap on the same
        // map.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                notifyListeners(EventType.CLICK, point);
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                notifyListeners(EventType.LONG_CLICK, point);
            }
        });
    }

    /**
     * Each listener gets {"position": [lat, lng]}, the same form as a marker position.
     */
    private void notifyListeners(EventType eventType, LatLng point) {
        List<JsonEventListener> targets;
        // The listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners without altering the list being iterated and without holding the lock.
        synchronized (this) {
            Map<String, JsonEventListener> byId = listeners.get(eventType);
            targets = byId == null ? new ArrayList<JsonEventListener>() : new ArrayList<>(byId.values());
        }

        // Example: a click at 48.2, 16.37 sends {"position":[48.2,16.37]} to each listener of that
        // type; if building the JSON fails, listeners still receive the object, possibly without a
        // position.
        JSONObject data = new JSONObject();
        try {
            data.put("position", new JSONArray().put(point.latitude).put(point.longitude));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (JsonEventListener listener : targets) {
            listener.onEvent(data);
        }
    }

    /**
     * Removes the map and its markers; succeeds when no map is shown.
     */
    public void clearMap(final SimpleCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view leaves the layout before its lifecycle ends, and pause precedes
                // destroy.
                if (mapView != null) {
                    viewManager.removeSubview(mapView);
                    mapView.onPause();
                    mapView.onDestroy();
                }
                // The fields are reset even when no view existed, so a later showMap creates a new
                // view.
                mapView = null;
                map = null;
                // The markers belonged to the destroyed map, so only the registry is emptied.
                markers.clear();
                callback.onSuccess();
            }
        });
    }

    public void setPadding(final float size, final MapOptions.MapPosition mapPosition, final SimpleCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks mapView rather than map, so padding works while the map is still loading.
                if (mapView == null) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_NOT_INITIALIZED));
                    return;
                }
                ViewManager.Position newPosition = toPosition(mapPosition);
                // The current side is passed along with the new one so ViewManager can move the
                // subview.
                viewManager.resizeSubview(mapView, size, position, newPosition, View.VISIBLE);
                position = newPosition;
                callback.onSuccess();
            }
        });
    }

    public void setMapType(final MapOptions.MapType mapType, final SimpleCallback callback) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                map.setMapType(toGoogleMapType(mapType));
                callback.onSuccess();
            }
        });
    }

    /**
     * location is [latitude, longitude].
     */
    public void moveCamera(final double[] location, final SimpleCallback callback) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                // isValid also rejects null and arrays whose length is not two.
                if (!isValid(location)) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_COORDINATES_INVALID));
                    return;
                }
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location[0], location[1])));
                callback.onSuccess();
            }
        });
    }

    public void setZoom(final int zoom, final SimpleCallback callback) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                // Bounds come from the map's current limits, e.g. with a maximum of 21 a zoom of
                // 22 fails and the camera stays put.
                if (zoom < map.getMinZoomLevel() || zoom > map.getMaxZoomLevel()) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_ZOOM_INVALID));
                    return;
                }
                map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                callback.onSuccess();
            }
        });
    }

    /**
     * All markers are checked before any is added. A marker whose id is already on the map replaces
     * it. Icons load afterwards; the callback reports the first icon that fails.
     */
    public void addMarkers(final MarkerOptions[] options, final SimpleCallback callback) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                // First pass: validates each position and colour and resolves colours into
                // descriptors, index-aligned with options, null meaning the default icon. An error
                // here returns before any marker changes, e.g. an invalid third marker leaves the
                // map as it was.
                List<BitmapDescriptor> colors = new ArrayList<>();
                for (MarkerOptions option : options) {
                    if (!isValid(option.getPosition())) {
                        callback.onError(new ErrorInfo(ErrorCode.MAP_COORDINATES_INVALID, option.getId()));
                        return;
                    }
                    BitmapDescriptor color = null;
                    if (option.getColor() != null) {
                        color = toMarkerColor(option.getColor());
                        if (color == null) {
                            callback.onError(new ErrorInfo(ErrorCode.MAP_MARKER_COLOR_INVALID, option.getId()));
                            return;
                        }
                    }
                    colors.add(color);
                }

                List<Marker> withIcon = new ArrayList<>();
                List<String> icons = new ArrayList<>();
                // Second pass adds the markers; positions and colours were all checked above.
                for (int i = 0; i < options.length; i++) {
                    MarkerOptions option = options[i];
                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                            .position(new LatLng(option.getPosition()[0], option.getPosition()[1]))
                            .title(option.getTitle())
                            .snippet(option.getSnippet());
                    if (option.getDraggable() != null) markerOptions.draggable(option.getDraggable());
                    if (option.getFlat() != null) markerOptions.flat(option.getFlat());
                    if (option.getAlpha() != null) markerOptions.alpha(option.getAlpha());
                    if (colors.get(i) != null) markerOptions.icon(colors.get(i));

                    // A marker already under this id is taken off the map so the registry never
                    // holds two for one id.
                    Marker old = markers.remove(option.getId());
                    if (old != null) {
                        old.remove();
                    }
                    Marker marker = map.addMarker(markerOptions);
                    markers.put(option.getId(), marker);

                    // Icons are collected and loaded only after all markers exist; a failing icon
                    // leaves the markers added and the icons after it not loaded.
                    if (option.getIcon() != null) {
                        withIcon.add(marker);
                        icons.add(option.getIcon());
                    }
                }
                // With no icons this succeeds at once, as does an empty options array.
                loadIcons(withIcon, icons, 0, callback);
            }
        });
    }

    private void loadIcons(final List<Marker> targets, final List<String> icons, final int index, final SimpleCallback callback) {
        // Loads icons one at a time by index: each success starts index + 1, the first error ends
        // the chain, and passing the end reports success. Example: two icons go index 0, 1, then 2
        // reaches the end.
        if (index >= targets.size()) {
            callback.onSuccess();
            return;
        }
        loadIcon(targets.get(index), icons.get(index), new SimpleCallback() {
            @Override
            public void onSuccess() {
                loadIcons(targets, icons, index + 1, callback);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * icon is the path of an image among the task's files.
     */
    private void loadIcon(final Marker marker, final String icon, final SimpleCallback callback) {
        bridgeHost.getAssetsLoader().load(icon, new FileCallback() {
            @Override
            public void onFileReady(final File file) {
                // Decoding and setIcon are posted to the main handler, the thread the other marker
                // calls use.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // decodeFile returns null when the file isn't a decodable image, reported
                        // the same way as a missing icon.
                        if (bitmap == null) {
                            callback.onError(new ErrorInfo(ErrorCode.MAP_MARKER_ICON_INVALID, icon));
                            return;
                        }
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFileMissing() {
                callback.onError(new ErrorInfo(ErrorCode.MAP_MARKER_ICON_INVALID, icon));
            }
        });
    }

    public void removeAllMarkers(final SimpleCallback callback) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                // Each marker is taken off the map before the registry is emptied; the map itself
                // stays.
                for (Marker marker : markers.values()) {
                    marker.remove();
                }
                markers.clear();
                callback.onSuccess();
            }
        });
    }

    public void setMarkerVisible(final boolean visible, String markerTag, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setVisible(visible);
                callback.onSuccess();
            }
        });
    }

    public void removeMarker(final String markerTag, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.remove();
                // Dropping the registry entry makes later calls with this id fail with
                // MAP_MARKER_NOT_FOUND and lets addMarkers reuse it.
                markers.remove(markerTag);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerInfoWindow(final boolean shown, String markerTag, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                if (shown) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                callback.onSuccess();
            }
        });
    }

    public void getMarkerPosition(String markerTag, final PointCallback callback) {
        // Adapter so onMarker can report errors to a PointCallback; its onSuccess does nothing
        // because the action calls the PointCallback directly.
        final SimpleCallback errors = new SimpleCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        };
        onMarker(markerTag, errors, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                LatLng position = marker.getPosition();
                callback.onSuccess(position.latitude, position.longitude);
            }
        });
    }

    public void setMarkerPosition(String markerTag, final double lat, final double lon, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                // Same latitude and longitude ranges that isValid applies to other positions.
                if (!isValid(new double[] { lat, lon })) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_COORDINATES_INVALID));
                    return;
                }
                marker.setPosition(new LatLng(lat, lon));
                callback.onSuccess();
            }
        });
    }

    public void setMarkerTitle(String markerTag, final String title, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setTitle(title);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerSnippet(String markerTag, final String snippet, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setSnippet(snippet);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerDraggable(String markerTag, final boolean draggable, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setDraggable(draggable);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerFlat(String markerTag, final boolean flat, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setFlat(flat);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerColor(String markerTag, final String color, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                // Replaces any custom icon with the default marker in the colour's hue; an
                // unparseable colour leaves the marker unchanged.
                BitmapDescriptor descriptor = toMarkerColor(color);
                if (descriptor == null) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_MARKER_COLOR_INVALID, color));
                    return;
                }
                marker.setIcon(descriptor);
                callback.onSuccess();
            }
        });
    }

    public void setMarkerIcon(String markerTag, final String icon, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                // Completes asynchronously, once the icon file is loaded and decoded.
                loadIcon(marker, icon, callback);
            }
        });
    }

    public void setMarkerAlpha(String markerTag, final float alpha, final SimpleCallback callback) {
        onMarker(markerTag, callback, new MarkerAction() {
            @Override
            public void run(Marker marker) {
                marker.setAlpha(alpha);
                callback.onSuccess();
            }
        });
    }

    /**
     * Opens Google Maps at the given place: a search when a query is given, near the coordinates
     * when they are given too.
     */
    public void showLocation(GeoSearchOptions options, SimpleCallback callback) {
        // Missing coordinates become 0. Example: lat 48.2, lng 16.37 and query "coffee shop" give
        // geo:48.200000,16.370000?q=coffee%20shop.
        double lat = options.getLat() != null ? options.getLat() : 0;
        double lng = options.getLng() != null ? options.getLng() : 0;
        StringBuilder uri = new StringBuilder(String.format(Locale.US, "geo:%f,%f", lat, lng));
        // The first parameter follows '?', later ones '&'.
        String separator = "?";
        if (options.getZoom() != null) {
            uri.append(separator).append("z=").append(options.getZoom());
            separator = "&";
        }
        if (options.getQuery() != null) {
            uri.append(separator).append("q=").append(Uri.encode(options.getQuery()));
        }
        openGoogleMaps(Uri.parse(uri.toString()), callback);
    }

    public void navigate(Navigation navigation, SimpleCallback callback) {
        String mode;
        // Maps the mode to the navigation intent's letter; DRIVE and any other mode give d.
        switch (navigation.getMode()) {
            case WALK:
                mode = "w";
                break;
            case BICYCLE:
                mode = "b";
                break;
            case DRIVE:
            default:
                mode = "d";
                break;
        }
        // Example: destination "Main St" in WALK mode gives google.navigation:q=Main%20St&mode=w.
        openGoogleMaps(Uri.parse("google.navigation:q=" + Uri.encode(navigation.getDestination()) + "&mode=" + mode), callback);
    }

    public void showStreetView(CameraOptions camera, SimpleCallback callback) {
        // Both coordinates are required; bearing, zoom and tilt default to 0 below.
        if (camera.getLat() == null || camera.getLng() == null) {
            callback.onError(new ErrorInfo(ErrorCode.MAP_COORDINATES_INVALID));
            return;
        }
        // cbp=0,bearing,0,zoom,tilt
        String uri = String.format(Locale.US, "google.streetview:cbll=%f,%f&cbp=0,%d,0,%d,%d",
                camera.getLat(), camera.getLng(),
                camera.getBearing() != null ? camera.getBearing() : 0,
                camera.getZoom() != null ? camera.getZoom() : 0,
                camera.getTilt() != null ? camera.getTilt() : 0);
        openGoogleMaps(Uri.parse(uri), callback);
    }

    private void openGoogleMaps(Uri uri, SimpleCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(GOOGLE_MAPS_PACKAGE);
        // Starting an activity from a Context that isn't an Activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // No activity resolves when Google Maps is absent or can't handle the URI; both cases are
        // reported as not installed.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onError(new ErrorInfo(ErrorCode.MAP_GOOGLE_MAPS_NOT_INSTALLED));
            return;
        }
        try {
            context.startActivity(intent);
            callback.onSuccess();
        } catch (ActivityNotFoundException e) {
            callback.onError(new ErrorInfo(ErrorCode.MAP_GOOGLE_MAPS_NOT_INSTALLED));
        }
    }

    // HELPERS

    private interface MapAction {
        /**
         * Runs with the ready map on the main thread, through onMap.
         */
        void run(GoogleMap map);
    }

    /**
     * Work on one registered marker, run through onMarker.
     */
    private interface MarkerAction {
        void run(Marker marker);
    }

    /**
     * Runs the action on the main thread once a map is shown.
     */
    private void onMap(final SimpleCallback callback, final MapAction action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks map, not mapView, so calls between showMap and the map being ready also
                // fail with MAP_NOT_INITIALIZED.
                if (map == null) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_NOT_INITIALIZED));
                    return;
                }
                action.run(map);
            }
        });
    }

    private void onMarker(final String markerTag, final SimpleCallback callback, final MarkerAction action) {
        onMap(callback, new MapAction() {
            @Override
            public void run(GoogleMap map) {
                // An id never added, or already removed, gives MAP_MARKER_NOT_FOUND carrying the
                // id.
                Marker marker = markers.get(markerTag);
                if (marker == null) {
                    callback.onError(new ErrorInfo(ErrorCode.MAP_MARKER_NOT_FOUND, markerTag));
                    return;
                }
                action.run(marker);
            }
        });
    }

    private static boolean isValid(double[] location) {
        // Bounds are inclusive, e.g. [90, -180] passes and [45, 200] fails; NaN fails because each
        // comparison with it is false.
        return location != null && location.length == 2
                && location[0] >= -90 && location[0] <= 90
                && location[1] >= -180 && location[1] <= 180;
    }

    /**
     * The default marker in the hue of the given colour ("#RRGGBB" or a colour name), or null when
     * the colour cannot be parsed.
     */
    private static BitmapDescriptor toMarkerColor(String color) {
        try {
            float[] hsv = new float[3];
            // colorToHSV yields the hue in degrees, e.g. "#00FF00" gives 120, and % 360 keeps it
            // below 360; parseColor throws IllegalArgumentException for unknown colours, returned
            // as null.
            Color.colorToHSV(Color.parseColor(color), hsv);
            return BitmapDescriptorFactory.defaultMarker(hsv[0] % 360);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static ViewManager.Position toPosition(MapOptions.MapPosition position) {
        // Any value other than BOTTOM, including null, places the map at the top.
        return position == MapOptions.MapPosition.BOTTOM ? ViewManager.Position.BOTTOM : ViewManager.Position.TOP;
    }

    private static int toGoogleMapType(MapOptions.MapType type) {
        // Unlisted types fall back to the normal map.
        switch (type) {
            case HYBRID:
                return GoogleMap.MAP_TYPE_HYBRID;
            case SATELLITE:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case TERRAIN:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case NORMAL:
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }
}
