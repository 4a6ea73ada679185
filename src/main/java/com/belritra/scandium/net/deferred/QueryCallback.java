package com.belritra.scandium.net.deferred;

import com.belritra.scandium.net.ErrorCallback;

import java.util.List;

/**
 * Query Callback interface.
 */
public interface QueryCallback extends ErrorCallback {
    /**
     * Results array is returned when the query was successful.
     *
     * @param results The list of deferred requests matching the query.
     */
    void onSuccess(List<DeferredRequest> results);
}
