package com.belritra.scandium.net;

/**
 * Callback interface for requesting objects.
 */
public interface RequestCallback extends ErrorCallback {

    /**
     * Takes the base Response type, so callers cast to the concrete response they expect.
     */
    void onSuccess(Response response);

    void onInterrupt(Request request);

}
