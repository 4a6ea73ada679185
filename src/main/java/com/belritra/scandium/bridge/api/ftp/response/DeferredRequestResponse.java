/*
 * Wraps a single deferred request as a success response, which Gson serializes under the key
 * "request".
 */
package com.belritra.scandium.bridge.api.ftp.response;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.deferred.DeferredRequest;

public class DeferredRequestResponse extends SuccessResponse {
    @SerializedName("request")
    private DeferredRequest request;

    public DeferredRequestResponse(DeferredRequest request) {
        // Passes null, so the inherited files field stays null for this response.
        super(null);
        this.request = request;
    }

    @Override
    public String toString() {
        return "DeferredRequestResponse{" +
                "request=" + request +
                "} " + super.toString();
    }
}
