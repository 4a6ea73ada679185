package com.belritra.scandium.deferred.response;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.deferred.DeferredRequest;

public class DeferredRequestResponse extends SuccessResponse {

    /**
     * The deferred request.
     */
    @SerializedName("request")
    private DeferredRequest request;

    /**
     * Constructor.
     * @param request deferred request
     */
    public DeferredRequestResponse(DeferredRequest request) {
        // The -1 code and the null body and headers are fixed here, so only the wrapped request
        // carries data in the JSON.
        super(-1, null, null);
        this.request = request;
    }

    /**
     * Returns the string representation of the object.
     *
     * @return the string representation of the object
     */
    @Override
    public String toString() {
        return "DeferredRequestResponse{" +
                "request=" + request +
                "} " + super.toString();
    }
}
