/*
 * Tracks device location for a set of watchers through the Play services fused location API.
 * Adding the first watcher calls connect(); when the base class reports the connection through
 * onConnectionReady, the service asks for coarse or fine permission, checks location settings
 * through LocationSettingsChecker and registers itself for updates. Each update or error fans out
 * to every watcher, and one-shot watchers are dropped after their first callback; when the set
 * empties, the client disconnects. A 10 second timer, restarted after every fix, re-checks
 * settings if no newer fix arrives, so a location source switched off mid-session surfaces as an
 * error.
 */
package com.belritra.scandium.services.location.geolocation;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.maps.model.GeoLocationOptions;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.services.PlayServicesService;
import com.belritra.scandium.services.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocationService extends PlayServicesService implements LocationListener {

    /**
     * Set after the first permission request, so only that request passes true as its second
     * argument.
     */
    private boolean initialRequestSent = false;

    private final Context context;
    /**
     * A single thread runs the delayed settings re-check; pendingRetry holds the one task waiting
     * on it.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture pendingRetry = null;

    /**
     * Guarded by synchronizing on the set itself. LocationWatcher does not override equals, so two
     * watchers with the same id are both kept.
     */
    private final Set<LocationWatcher> watchers = new HashSet<>();
    /**
     * Most recent fix; the retry task compares it by reference to tell whether a newer fix has
     * come in.
     */
    private Location lastLocation = null;
    private boolean paused = false;
    private final PermissionRequest coarsePermission;
    private final PermissionRequest finePermission;

    public LocationService(Context appContext, PermissionRequest.PermissionProvider permissionProvider) {
        super(appContext);
        context = appContext;
        coarsePermission = new PermissionRequest(permissionProvider,
                                                 Manifest.permission.ACCESS_COARSE_LOCATION,
                                                 R.string.location_permission_title,
                                                 R.string.location_permission_message);
        finePermission = new PermissionRequest(permissionProvider,
                                               Manifest.permission.ACCESS_FINE_LOCATION,
                                               R.string.location_permission_title,
                                               R.string.location_permission_message);
    }

    /**
     * Builds a 40-character lowercase hex id from random ints. toHexString drops leading zeros, so
     * each chunk is 1 to 8 characters: five 8-character chunks reach exactly 40, while shorter
     * chunks need more rounds, and the result is then cut to 40.
     */
    public String generateId() {
        Random rnd = new Random();
        StringBuffer idBuffer = new StringBuffer();
        while (idBuffer.length() < 40) {
            idBuffer.append(Integer.toHexString(rnd.nextInt()));
        }
        return idBuffer.toString().substring(0, 40);
    }

    /**
     * Connects before adding when the set was empty, so the first watcher triggers the connection
     * and later ones share it. For a one-shot watcher with a timeout, a Handler on the calling
     * thread's looper removes it after that many milliseconds; if a fix or an error already
     * removed it, removeWatcher returns null and no timeout error is sent.
     */
    public void addWatcher(final String id, GeoLocationOptions request, GeoLocationListener callback, boolean repeat) {
        synchronized (watchers) {
            if (watchers.isEmpty()) {
                connect();
            }
            watchers.add(new LocationWatcher(id, request, callback, repeat));

            if (!repeat && request.getTimeout() != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationWatcher result = removeWatcher(id);
                        if (result != null) {
                            result.getCallback().onError(new ErrorInfo(ErrorInfo.ErrorCode.GEOLOCATION_TIME_OUT));
                        }
                    }
                }, request.getTimeout().intValue());
            }
            Logger.info("GeoLocationService", "Starting watcher " + id);
        }
    }

    /**
     * Removes the first watcher with a matching id and returns it, or null if none matches.
     * Breaking right after the removal keeps the loop from advancing a modified iterator. The
     * emptiness check runs even when nothing matched, so an unknown id on an empty set still
     * disconnects.
     */
    public LocationWatcher removeWatcher(String id) {
        synchronized (watchers) {
            LocationWatcher locationWatcher = null;
            for (LocationWatcher watcher: watchers) {
                if (watcher.getId().equals(id)) {
                    locationWatcher = watcher;
                    watchers.remove(watcher);
                    break;
                }
            }
            if (watchers.isEmpty()) {
                disconnect();
            }
            return locationWatcher;
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        lastLocation = location;
        notifySuccess(location);
        scheduleLocationRetry();
    }

    /**
     * Captures the current fix and replaces any earlier pending task, cancelling it without
     * interrupting it if it is already running. For example, a fix at 0 s and another at 4 s
     * cancel the first task, and the check happens at 14 s only if lastLocation is still the same
     * object and the client is still connected.
     */
    private void scheduleLocationRetry() {
        final Location scheduledLocation = lastLocation;

        // re-check the location settings if no new location arrives within 10 secs
        synchronized (this) {
            if (pendingRetry != null) {
                pendingRetry.cancel(false);
            }
            pendingRetry = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (lastLocation == scheduledLocation
                            && getConnectionState() == ConnectionState.CONNECTED) {
                        // location hasn't changed since the task was scheduled
                        retryLocationRequest();
                    }
                }
            }, 10000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Checks settings with a request built without forcing high accuracy. Any resolution outcome,
     * including the switch-to-high-accuracy case, is reported to all watchers as
     * GEOLOCATION_DISABLED instead of re-requesting updates.
     */
    private void retryLocationRequest() {
        final LocationRequest request = createLocationRequest(false);
        LocationSettingsChecker checker = new LocationSettingsChecker(context);
        checker.checkSettings(getClient(), request, new LocationSettingsChecker.SettingsCallback() {
            @Override
            public void onSatisfied() {
                // no action required, the normal locationupdate flow is in place.
            }

            @Override
            public void onResolutionRequired(@NonNull LocationSettingsChecker.Resolution resolution) {
                notifyError(new ErrorInfo(ErrorInfo.ErrorCode.GEOLOCATION_DISABLED));
            }
        });
    }

    /**
     * Registers for updates only after the settings check passes. If the checker asks for high
     * accuracy, this method calls itself with forceHighAccuracy set; with GPS still on, the second
     * check's high-accuracy branch reports satisfied, so the recursion stops after one extra
     * round.
     */
    private void requestLocationUpdates(boolean forceHighAccuracy) {
        final LocationRequest request = createLocationRequest(forceHighAccuracy);
        LocationSettingsChecker checker = new LocationSettingsChecker(context);
        checker.checkSettings(getClient(), request, new LocationSettingsChecker.SettingsCallback() {
            @Override
            public void onSatisfied() {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(getClient(), request, LocationService.this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    // A SecurityException means permission is missing at registration time, and it
                    // is reported to all watchers.
                    notifyError(new ErrorInfo(ErrorInfo.ErrorCode.GEOLOCATION_NO_PERMISSION));
                } catch (IllegalStateException e) {
                    // An IllegalStateException is only logged; watchers get no callback for it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResolutionRequired(@NonNull LocationSettingsChecker.Resolution resolution) {
                switch (resolution) {
                    case SWITCH_TO_HIGH_ACCURACY:
                        requestLocationUpdates(true);
                        break;
                    case NONE:
                    default:
                        notifyError(new ErrorInfo(ErrorInfo.ErrorCode.GEOLOCATION_DISABLED));
                        break;
                }
            }
        });
    }

    @NonNull
    private LocationRequest createLocationRequest(boolean forceHighAccuracy) {
        // Without high accuracy, the priority stays at the LocationRequest.create() default;
        // either way, updates are requested every 5000 ms.
        LocationRequest request = LocationRequest.create();
        if (needsHighAccuracy() || forceHighAccuracy) {
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        request.setInterval(5000);
        return request;
    }

    /**
     * Returns true as soon as any watcher's options require high accuracy, and false for an empty
     * set.
     */
    private boolean needsHighAccuracy() {
        boolean highAccuracy = false;
        for (LocationWatcher watcher: watchers) {
            if (watcher.getRequest().requiresHighAccuracy()) {
                highAccuracy = true;
                break;
            }
        }
        return highAccuracy;
    }

    /**
     * Each watcher gets its own GeoLocation copy. One-shot watchers are collected and removed
     * after the loop, because removing inside a for-each over the set would break the iteration.
     * The client disconnects only when something was removed and the set is now empty, so
     * continuous watchers keep it connected. Callbacks run while the watchers lock is held.
     */
    private void notifySuccess(Location location) {
        synchronized (watchers) {
            List<LocationWatcher> oneTimeCallbacks = new ArrayList<>();
            for (LocationWatcher watcher: watchers) {
                watcher.getCallback().onSuccess(new GeoLocation(location));
                if (!watcher.isContinuous()) {
                    oneTimeCallbacks.add(watcher);
                }
            }
            if (watchers.removeAll(oneTimeCallbacks) && watchers.isEmpty()) {
                disconnect();
            }
        }
    }

    /**
     * Same fan-out and one-shot removal as notifySuccess, but delivers the error instead.
     */
    private void notifyError(ErrorInfo errorInfo) {
        synchronized (watchers) {
            List<LocationWatcher> oneTimeCallbacks = new ArrayList<>();
            for (LocationWatcher watcher: watchers) {
                watcher.getCallback().onError(errorInfo);
                if (!watcher.isContinuous()) {
                    oneTimeCallbacks.add(watcher);
                }
            }
            if (watchers.removeAll(oneTimeCallbacks) && watchers.isEmpty()) {
                disconnect();
            }
        }
    }

    /**
     * Does nothing unless the client is connected. Fine permission is requested when any watcher
     * needs high accuracy, and coarse otherwise; the second argument is true only on the first
     * call in this service's lifetime.
     */
    private void startLocationUpdates() {
        if (getConnectionState() == ConnectionState.CONNECTED) {
            PermissionRequest.ActionCallback callback = new PermissionRequest.ActionCallback() {
                @Override
                public void onGranted() {
                    // Seeds lastLocation with the last known fix without notifying watchers, then
                    // checks the connection again before registering for updates.
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(getClient());
                    if (getConnectionState() == ConnectionState.CONNECTED) {
                        requestLocationUpdates(false);
                    }
                }

                @Override
                public void onDenied() {
                    synchronized (this) {
                        notifyError(new ErrorInfo(ErrorInfo.ErrorCode.GEOLOCATION_NO_PERMISSION));
                    }
                }
            };
            if (needsHighAccuracy()) {
                finePermission.requestPermission(callback, !initialRequestSent);
            } else {
                coarsePermission.requestPermission(callback, !initialRequestSent);
            }
            initialRequestSent = true;
        }
    }

    private void stopLocationUpdates() {
        if (getConnectionState() == ConnectionState.CONNECTED) {
            LocationServices.FusedLocationApi.removeLocationUpdates(getClient(), this);
        }
    }

    /**
     * Runs after the client connects and starts the permission and settings flow.
     */
    @Override
    public void onConnectionReady() {
        startLocationUpdates();
    }

    /**
     * Reconnects only when watchers remain, and clears paused, so restartIfPaused does nothing
     * after this call.
     */
    public void resume() {
        synchronized (watchers) {
            if (!watchers.isEmpty()) {
                connect();
            }
        }
        paused = false;
    }
    /**
     * Acts only between pause() and resume(); it restarts updates on the existing connection
     * instead of reconnecting.
     */
    public void restartIfPaused() {
        if (paused) {
            startLocationUpdates();
        }
    }

    /**
     * Unregisters from updates but keeps the connection and all watchers, so restartIfPaused can
     * start updates again.
     */
    public void pause() {
        stopLocationUpdates();
        paused = true;
    }

    /**
     * Disconnects but leaves the watcher set intact; a later resume() reconnects if watchers
     * remain.
     */
    public void stop() {
        disconnect();
    }

}
