/*
 * Response wrapping a DeferredRequest. It always passes code -1 to the base class, and Gson writes
 * the wrapped record under the key request.
 */
package com.belritra.scandium.net.deferred;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.Response;

public class DeferredResponse extends Response {

    @SerializedName("request")
    private final DeferredRequest request;

    public DeferredResponse(DeferredRequest request) {
        super(-1);

        this.request = request;
    }

    public DeferredRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Appends the base toString, which Response does not override, so it prints Object's
        // class-and-hash form.
        return "DeferredResponse{" +
                "request=" + request +
                "} " + super.toString();
    }

}
