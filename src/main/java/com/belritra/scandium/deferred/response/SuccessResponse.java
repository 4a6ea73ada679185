package com.belritra.scandium.deferred.response;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.marker.Marker2;

import java.util.Map;

/**
 * Serialized with the keys code, headers and body. Headers and body may be null, as
 * DeferredRequestResponse passes them.
 */
@SuppressWarnings("WeakerAccess")
public class SuccessResponse implements Marker2 {

    /**
     * The Status code of the response.
     */
    @SerializedName("code")
    private int code;
    /**
     * The headers of the response.
     */
    @SerializedName("headers")
    private Map<String, String> headers;
    /**
     * The real response body corresponding to the deferred request.
     */
    @SerializedName("body")
    private String body;

    /**
     * Constructor.
     *
     * @param code    the status code
     * @param body    the body corresponding to the deferred request
     * @param headers the headers of the deferred response
     */
    public SuccessResponse(final int code,
                           final String body,
                           final Map<String, String> headers) {
        // The headers map is stored by reference, so later changes made by the caller show up in
        // this object.
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    /**
     * Returns the object's string representation.
     *
     * @return the string representation
     */
    @Override
    public String toString() {
        return "SuccessResponse{" +
                "code=" + code +
                ", headers=" + headers +
                ", body=" + body +
                "}";
    }

}
