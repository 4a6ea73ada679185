package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;

/**
 * Sets the exposure of a session; ControllerFactory picks the implementation for a camera.
 */
interface ExposureController {
    /**
     * @param exposure target exposure in EV, or null for the controller's default.
     */
    void applyExposureCompensation(CameraSession session, Float exposure);

    void onCaptureCompleted(CaptureRequest request, long timestamp);
}
