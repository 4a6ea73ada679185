/*
 * Picks the exposure controller for a camera: an ExposureCompensator when characteristics exist
 * and report compensation support, otherwise a controller whose methods do nothing.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

/**
 * Cameras that can compensate exposure get an ExposureCompensator; the others keep the camera's
 * own exposure.
 */
@TargetApi(21)
final class ControllerFactory {

    static ExposureController create(CameraCharacteristics characteristics) {
        if (characteristics != null && ExposureCompensator.isExposureCompensationSupported(characteristics)) {
            return new ExposureCompensator();
        }
        // Null characteristics also end here, so exposure requests are ignored rather than
        // failing.
        return new ExposureController() {
            @Override
            public void applyExposureCompensation(CameraSession session, Float exposure) {
            }

            @Override
            public void onCaptureCompleted(CaptureRequest request, long timestamp) {
            }
        };
    }
}
