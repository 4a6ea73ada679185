/*
 * Camera1 configuration for one tablet model with default CameraOptions; applyParameters sets the
 * larger of the configured and localization exposure biases and asks for a 30 fps range.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy Tab Active (sm-t365): default options, preview capped at 30 fps.
 */
public class GalaxyTab365CameraConfig extends CameraConfig {
    GalaxyTab365CameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        // Math.max keeps the less negative bias; for example -1 and -0.5 give -0.5.
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        // 30000 is 30 fps in the thousandths Camera1 uses for preview fps ranges.
        applyFpsRange(parameters, 30000, false);
    }
}
