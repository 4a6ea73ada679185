/*
 * Asks Play services whether the device's location settings can satisfy a given LocationRequest,
 * and turns the answer into one of two callbacks: satisfied, or a Resolution saying whether
 * switching to high accuracy would help. The check is asynchronous: the answer arrives in a
 * ResultCallback and is sorted by status code, and the GPS provider state from LocationManager
 * decides the RESOLUTION_REQUIRED case. Each checker holds only the Context needed for that GPS
 * lookup.
 */
package com.belritra.scandium.services.location.geolocation;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsChecker {

    /**
     * NONE means no change this class can suggest will help; SWITCH_TO_HIGH_ACCURACY means GPS is
     * on but the request was not at high priority.
     */
    public enum Resolution {
        NONE,
        SWITCH_TO_HIGH_ACCURACY
    }

    public interface SettingsCallback {
        void onSatisfied();
        void onResolutionRequired(@NonNull Resolution resolution);
    }

    private Context context;

    public LocationSettingsChecker(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns before the answer arrives; the callback fires once, when the PendingResult
     * completes.
     */
    public void checkSettings(@NonNull GoogleApiClient client, @NonNull final LocationRequest request, @NonNull final SettingsCallback callback) {
        PendingResult<LocationSettingsResult> result = requestSettingsCheck(client, request);
        result.setResultCallback(new ResultCallback<Result>() {
            @Override
            public void onResult(@NonNull Result result) {
                // The pending result was requested as a LocationSettingsResult, so this cast
                // matches what checkLocationSettings delivers.
                LocationSettingsResult settingsResult = (LocationSettingsResult) result;
                handleResult(settingsResult);
            }

            public void handleResult(LocationSettingsResult result) {
                switch (result.getStatus().getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // all location settings are satisfied, proceed
                        callback.onSatisfied();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The outcome depends on GPS state and priority. GPS on with high priority
                        // counts as satisfied, and GPS on with a lower priority asks the caller to
                        // retry at high accuracy. GPS off gives NONE whatever the priority.
                        if (isGpsEnabled() && isHighAccuracy(request)) {
                            // gps is enabled and we have a high accuracy setting - this should suffice
                            callback.onSatisfied();
                        } else if (isGpsEnabled()) {
                            // gps is enabled, retry with a high accuracy request
                            callback.onResolutionRequired(Resolution.SWITCH_TO_HIGH_ACCURACY);
                        } else {
                            // gps is disabled
                            callback.onResolutionRequired(Resolution.NONE);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Any other status, including SETTINGS_CHANGE_UNAVAILABLE, is treated as
                    // unresolvable.
                    default:
                        callback.onResolutionRequired(Resolution.NONE);
                        break;
                }
            }
        });
    }

    @NonNull
    private PendingResult<LocationSettingsResult> requestSettingsCheck(@NonNull GoogleApiClient client, @NonNull LocationRequest request) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(request);

        PendingResult<LocationSettingsResult> result =  LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        return result;
    }

    private boolean isHighAccuracy(@NonNull LocationRequest request) {
        return request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
    }

    /**
     * Reads the GPS provider state directly from LocationManager, independent of what the settings
     * check reported.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
