/*
 * Runs Android Geocoder lookups, either forward from a place name or in reverse from coordinates,
 * each on a fresh background thread, and reports the result through a GeocodeCallback. Both
 * methods follow the same steps: build a Geocoder for the default locale, make one blocking call,
 * then call onSuccess with the list or onError with a code chosen by the exception type. Callbacks
 * therefore run on the worker thread, not on the caller's thread.
 */
package com.belritra.scandium.services.location.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.belritra.error.ErrorInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeService {

    private final Context context;

    public GeocodeService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the lookup and the callback happen later on the new thread, so callback
     * code runs off the calling thread.
     */
    public void geocodeName(final String name, final int maxResults, final GeocodeCallback callback) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A Geocoder is built on each call with the locale current at run time, so results
                // follow locale changes between calls.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> result = geocoder.getFromLocationName(name, maxResults);
                    callback.onSuccess(result);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // For a name lookup, Geocoder raises IllegalArgumentException when the name is
                    // null; that is reported as GEOCODER_FAILED.
                    callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.GEOCODER_FAILED, e.getMessage(), true));

                } catch (IOException e) {
                    e.printStackTrace();
                    // IOException covers a network or other I/O failure in the backing service,
                    // and it is reported as NO_NETWORK whatever its cause.
                    callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.NO_NETWORK, e.getMessage(), true));
                }
            }}).start();
    }

    /**
     * Reverse lookup from coordinates, with the same threading and error mapping as geocodeName.
     */
    public void geocodeLocation(final double latitude, final double longitude, final int maxResults, final GeocodeCallback callback) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> result = geocoder.getFromLocation(latitude, longitude, maxResults);
                    callback.onSuccess(result);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Here IllegalArgumentException means a latitude outside -90..90 or a
                    // longitude outside -180..180, e.g. a latitude of 91.0.
                    callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.GEOCODER_FAILED, e.getMessage(), true));

                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.NO_NETWORK, e.getMessage(), true));
                }
            }}).start();
    }
}
