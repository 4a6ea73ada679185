/*
 * Abstract base for every response, holding one integer code that Gson reads and writes under the
 * key code.
 */
package com.belritra.scandium.net;

import com.google.gson.annotations.SerializedName;

/**
 * Basic base class for responses.
 */
public abstract class Response {

    @SerializedName("code")
    protected int code;


    public Response(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
