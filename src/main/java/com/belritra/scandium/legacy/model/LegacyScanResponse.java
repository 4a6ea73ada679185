/*
 * Holds a barcode value and its symbology name, which Gson maps to the JSON keys barcode and
 * symbology; toString wraps both in single quotes and prints null for unset values.
 */
package com.belritra.scandium.legacy.model;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.marker.Marker2;

public class LegacyScanResponse implements Marker2 {
    @SerializedName("barcode")
    private String barcode;

    @SerializedName("symbology")
    private String symbology;

    public LegacyScanResponse(String barcode, String symbology) {
        this.barcode = barcode;
        this.symbology = symbology;
    }

    @Override
    public String toString() {
        return "LegacyScanResponse{" +
                "barcode='" + barcode + '\'' +
                ", symbology='" + symbology + '\'' +
                '}';
    }
}
