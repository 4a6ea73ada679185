/*
 * Sets camera parameters for Galaxy Ace models (gt-s536 prefix). The exposure bias becomes the
 * larger of the configured and the requested value, and the preview frame rate is capped at 30 fps
 * by a method chosen by platform level.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.picker.PickerSettings;

public class Api23CameraConfig extends CameraConfig {

    Api23CameraConfig(Context context) {
        super(context);
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyMaxFpsRange(parameters, 30000);
        } else {
            applyFpsRange(parameters, 30000, false);
        }
    }

    @Override
    public void applyCustomParameters(PickerSettings pickerSettings) {
        // Only a value of -1 is replaced by 0; any other value the caller set stays as it is.
        if (pickerSettings.getProperty("gpu_localization_enabled") == -1) {
            pickerSettings.setProperty("gpu_localization_enabled", 0);
        }
    }
}
