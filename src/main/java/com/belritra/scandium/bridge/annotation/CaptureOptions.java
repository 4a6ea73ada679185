/*
 * Gson-mapped capture options; extended is false unless the JSON sets it.
 */
package com.belritra.scandium.bridge.annotation;

import com.google.gson.annotations.SerializedName;

public class CaptureOptions {
    @SerializedName("extended")
    public boolean extended = false;
}
