/*
 * Sets the camera parameters for these Nexus models: the larger exposure bias, then a 30 fps
 * preview range.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Nexus 5 and Nexus 6P: default options, preview capped at 30 fps.
 */
public class NexusCameraConfig extends CameraConfig {
    NexusCameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        // Camera.Parameters frame rates are scaled by 1000, so 30000 is 30 fps.
        applyFpsRange(parameters, 30000, false);
    }
}
