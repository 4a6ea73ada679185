/*
 * Used for sm-t320 models: its options turn on focus range mode with an exposure bias of -1, and
 * applyParameters sets the raw parameter keys sharpness, mce and contrast before the usual
 * exposure bias and 30 fps capped range.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/** A camera configuration that uses the "sharpness" setting.
 *
 */
public class SharpnessCameraConfig extends CameraConfig {

    private static CameraConfig.CameraOptions sharpnessOptions() {
        CameraConfig.CameraOptions options = new CameraConfig.CameraOptions();
        options.hasFlashModeOff = false;
        options.focusRangeMode = true;
        options.smoothFocus = false;
        options.exposureBias = -1;
        return options;

    }

    public SharpnessCameraConfig(Context context) {
        super(context, sharpnessOptions());
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        parameters.set("sharpness", 0);
        parameters.set("mce", "disable");
        parameters.set("contrast", 0);
        // With the -1 bias from sharpnessOptions, a requested bias of 0 wins, since max(-1, 0) is
        // 0.
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }

}
