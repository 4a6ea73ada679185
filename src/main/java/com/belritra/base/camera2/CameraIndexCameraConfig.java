package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Models that only need a lower exposure: the value given (-2 for sm-g388, -1 for i9000) is the
 * exposure bias.
 */
public class CameraIndexCameraConfig extends CameraConfig {
    private static CameraOptions biasOptions(int exposureBias) {
        CameraOptions options = new CameraOptions();
        options.exposureBias = exposureBias;
        return options;
    }

    CameraIndexCameraConfig(Context context, int exposureBias) {
        super(context, biasOptions(exposureBias));
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }
}
