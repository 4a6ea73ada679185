package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Moto G (4) and Moto G3: default options, preview capped at 30 fps.
 */
public class MotoG4CameraConfig extends CameraConfig {
    MotoG4CameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }
}
