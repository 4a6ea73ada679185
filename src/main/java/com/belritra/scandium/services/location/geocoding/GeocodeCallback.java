/*
 * Receives the result of a geocoding lookup: the matched address list, or an error describing why
 * it failed.
 */
package com.belritra.scandium.services.location.geocoding;

import android.location.Address;

import com.belritra.error.ErrorInfo;

import java.util.List;

public interface GeocodeCallback {

    void onSuccess(List<Address> addressList);
    void onError(ErrorInfo error);
}
