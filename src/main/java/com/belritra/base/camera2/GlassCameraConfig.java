/*
 * Glass configuration built from the model string: glass1 gets a fixed 30 fps preview and other
 * models the usual range capped at 30 fps, the OEM model a fixed exposure bias of -1.5 that
 * ignores the requested bias, and every Glass model a ResolutionHigh capture session.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.base.camera.session.CaptureSession;
import com.belritra.base.camera.session.ResolutionHigh;

public class GlassCameraConfig extends CameraConfig {

    /**
     * Compared against exact names in applyParameters; forDevice passes the normalized, lower-case
     * model, so the names checked there are lower case.
     */
    private final String modelName;

    public GlassCameraConfig(Context context, String modelName) {
        super(context);
        this.modelName = modelName;
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        if("glass1".equals(modelName)) {
            // for the first glass version, we force the fps range to 30 fps
            parameters.setPreviewFpsRange(30000, 30000);
        } else {
            applyFpsRange(parameters, 30000, false);
        }

        // the OEM glass gets a fixed, reduced exposure
        if("glass 2 (oem)".equals(modelName)) {
            applyExposureBias(parameters, -1.5f);
        } else {
            applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        }
    }

    @Override
    public CaptureSession createSession() {
        return new ResolutionHigh();
    }
}
