/*
 * Carries the values a user typed into a dialog, keyed by input name; Gson writes them as a JSON
 * object under "inputs".
 */
package com.belritra.scandium.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import com.belritra.scandium.marker.Marker2;

public class UserDialogResponse implements Marker2 {
    @SerializedName("inputs")
    private Map<String, String> inputs;

    public UserDialogResponse(Map<String, String> inputs) {
        this.inputs = inputs;
    }

    @Override
    public String toString() {
        // Prints the map's own toString, so the order of entries follows the map implementation
        // passed in.
        return "UserDialogResponse{" +
                "inputs=" + inputs +
                '}';
    }
}
