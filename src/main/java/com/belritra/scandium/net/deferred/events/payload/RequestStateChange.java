/*
 * Event payload that carries the deferred request whose state changed; Gson writes it under the
 * key "request", and toString appends the superclass's string.
 */
package com.belritra.scandium.net.deferred.events.payload;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.deferred.DeferredRequest;

public class RequestStateChange extends WorkerEventChange {
    /**
     * Represents the request that has changed its state.
     */
    @SerializedName("request")
    private final DeferredRequest request;

    /**
     * The reference is kept as given, so the payload shows the request object itself.
     */
    public RequestStateChange(final DeferredRequest request) {
        this.request = request;
    }

    public DeferredRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "RequestStateChange{" +
                "request=" + request +
                "} " + super.toString();
    }
}
