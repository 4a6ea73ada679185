/*
 * Holds camera options that Gson fills from the JSON keys camera, maxResolution and quality. Any
 * key that is absent leaves its field null, and ThreadSafeCameraHandler then searches for a back
 * camera and uses JPEG quality 100.
 */
package com.belritra.scandium.services.camera.settings;

import com.google.gson.annotations.SerializedName;

public class CameraSettings {
    public enum CameraFacing {
        FRONT,
        BACK,
    }

    /**
     * The width and height caps stay null when absent; CameraSizes.pickSize receives this object
     * as the upper bound.
     */
    public class ResolutionLimit {
        @SerializedName("width")
        private Integer width;

        @SerializedName("height")
        private Integer height;

        public Integer getWidth() {
            return width;
        }

        public Integer getHeight() {
            return height;
        }
    }

    @SerializedName("camera")
    private CameraFacing facing;

    @SerializedName("maxResolution")
    private ResolutionLimit maxResolution;

    @SerializedName("quality")
    private Integer quality;

    public CameraFacing getFacing() {
        return facing;
    }

    public ResolutionLimit getMaxResolution() {
        return maxResolution;
    }

    public Integer getQuality() {
        return quality;
    }
}
