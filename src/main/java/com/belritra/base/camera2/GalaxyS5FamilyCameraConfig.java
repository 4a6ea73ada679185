package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy S5 family: exposure lowered by one step, like the other Galaxy models of its time.
 */
public class GalaxyS5FamilyCameraConfig extends CameraConfig {
    private static CameraOptions s5Options() {
        CameraOptions options = new CameraOptions();
        options.exposureBias = -1;
        return options;
    }

    GalaxyS5FamilyCameraConfig(Context context) {
        super(context, s5Options());
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }
}
