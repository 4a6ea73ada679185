/*
 * Configures the preview for this scanner with stock options, using whichever exposure bias,
 * configured or localization, is larger.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Honeywell ScanPal EDA50: default options, preview capped at 30 fps.
 */
public class ScanpalEda50CameraConfig extends CameraConfig {
    ScanpalEda50CameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        // E.g. a configured bias of -1 and a localization bias of 0 apply 0.
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }
}
