package com.belritra.scandium.services.camera;

import android.hardware.Camera;

import com.belritra.scandium.services.camera.settings.CameraSettings;

import java.util.Collections;
import java.util.List;

public class CameraSizes {

    /**
     * Returns the largest size within the limit, compared in screen orientation. sizes must be
     * non-empty and may be reversed in place.
     */
    public static Camera.Size pickSize(List<Camera.Size> sizes, CameraSettings.ResolutionLimit resolutionLimit, boolean portrait) {
        // Order is judged only from the first and last widths.
        if (sizes.get(0).width < sizes.get(sizes.size() - 1).width) {
            // make sure the sizes are sorted in descending order.
            Collections.reverse(sizes);
        }
        if (resolutionLimit != null && (resolutionLimit.getWidth() != null || resolutionLimit.getHeight() != null)) {
            // find the first size that fits within the resolution limit
            for (Camera.Size size : sizes) {
                // In portrait the limit width is compared with the camera height; e.g. 1920x1080
                // fits a width limit of 1080.
                int width = portrait ? size.height : size.width;
                int height = portrait ? size.width : size.height;
                if ((resolutionLimit.getWidth() == null || width <= resolutionLimit.getWidth()) && (resolutionLimit.getHeight() == null || height <= resolutionLimit.getHeight()))
                    return size;
            }
            // nothing matches, return the lowest resolution
            return sizes.get(sizes.size() - 1);
        } else {
            return sizes.get(0);
        }
    }
}
