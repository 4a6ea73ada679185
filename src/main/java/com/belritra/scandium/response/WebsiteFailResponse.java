/*
 * Reports a failed website action as an error code plus description, with Gson using the field
 * names errorCode and description.
 */
package com.belritra.scandium.response;

import com.google.gson.annotations.SerializedName;

import com.belritra.scandium.marker.Marker2;

public class WebsiteFailResponse implements Marker2 {
    /**
     * A boxed Integer, so the code can be null; Gson leaves null fields out of its output by
     * default.
     */
    @SerializedName("errorCode")
    private Integer errorCode;
    @SerializedName("description")
    private String description;

    public WebsiteFailResponse(Integer errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        // The description is wrapped in single quotes, so a null value prints as 'null'.
        return "WebsiteFailResponse{" +
                "errorCode=" + errorCode +
                ", description='" + description + '\'' +
                '}';
    }
}
