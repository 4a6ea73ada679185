/*
 * Lets page script geocode a free-text query, or a latitude and longitude, into addresses using
 * GeocodeService. Each call parses the requested maximum count, wraps the two callback names in a
 * GeocodeCallback and hands both to the service. On success the addresses become a JSON array of
 * objects sent to the success callback. A service error or a JSON failure goes to the error
 * callback as ErrorInfo.
 */
package com.belritra.scandium.geolocation;

import android.content.Context;
import android.location.Address;
import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.services.location.geocoding.GeocodeCallback;
import com.belritra.scandium.services.location.geocoding.GeocodeService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.error.ErrorInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderBridge extends BaseBridge {

    public static final String API_NAME_V2 = "Native_Geocoder";

    private final GeocodeService geocoder;

    public GeocoderBridge(Context context, BridgeHost host) {
        super(host);
        this.geocoder = createGeocoder(context);
    }

    protected GeocodeService createGeocoder(Context context) {
        return new GeocodeService(context);
    }

    @JavascriptInterface
    public void getFromUserQuery(String userQuery, String maxAddresses, String callbackName, String errorCallback) {
        geocoder.geocodeName(userQuery, parseMaxResults(maxAddresses), createCallback(callbackName, errorCallback));
    }

    @JavascriptInterface
    public void getFromLocation(double lat, double lng, String maxAddresses, String callbackName, String errorCallback) {
        geocoder.geocodeLocation(lat, lng, parseMaxResults(maxAddresses), createCallback(callbackName, errorCallback));
    }

    /**
     * Any text Integer.parseInt rejects, including null or empty, yields the default 5; "3" yields
     * 3 and "-1" yields -1.
     */
    private int parseMaxResults(String maxAddresses) {
        int max = 5;
        try {
            max = Integer.parseInt(maxAddresses);
        } catch(NumberFormatException ignored) {}

        return max;
    }

    private GeocodeCallback createCallback(final String callbackName, final String errorCallback) {
        return new GeocodeCallback() {

            @Override
            public void onSuccess(List<Address> addresses) {
                JSONArray jsonArray;
                try {
                    jsonArray = addressesToJson(addresses);
                } catch(JSONException e) {
                    e.printStackTrace();
                    sendCallback(new JsonArgument(errorCallback, new ErrorInfo(ErrorInfo.ErrorCode.UNKNOWN, e.getMessage())));
                    return;
                }

                // The whole array goes to the callback named callbackName as one JsonArgument
                // value.
                sendCallback(new JsonArgument(callbackName, jsonArray));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorCallback, error));
            }
        };
    }

    /**
     * Builds one JSON object per address in the order the service gives them, so an empty list
     * gives an empty array.
     */
    private JSONArray addressesToJson(List<Address> addresses) throws JSONException {
        JSONArray result = new JSONArray();

        for (Address address : addresses) {
            JSONObject addressJson = new JSONObject();

            JSONArray lines = new JSONArray();
            for (int i=0;i<=address.getMaxAddressLineIndex();i++) {
                lines.put(address.getAddressLine(i));
            }
            addressJson.put("addressLines", lines);

            // Missing coordinates are written as null
            addressJson.put("lat", address.hasLatitude() ? address.getLatitude() : null);
            addressJson.put("lng", address.hasLongitude() ? address.getLongitude() : null);
            // A getter that returns null leaves its key out, since JSONObject.put with a null
            // value removes the mapping instead of storing null.
            addressJson.put("featureName", address.getFeatureName());
            addressJson.put("adminArea", address.getAdminArea());
            addressJson.put("subAdminArea", address.getSubAdminArea());
            addressJson.put("locality", address.getLocality());
            addressJson.put("subLocality", address.getSubLocality());
            addressJson.put("thoroughfare", address.getThoroughfare());
            addressJson.put("subThoroughfare", address.getSubThoroughfare());
            addressJson.put("premises", address.getPremises());
            addressJson.put("postalCode", address.getPostalCode());
            addressJson.put("countryCode", address.getCountryCode());
            addressJson.put("countryName", address.getCountryName());
            addressJson.put("phone", address.getPhone());
            addressJson.put("url", address.getUrl());

            result.put(addressJson);
        }

        return result;
    }
}
