/*
 * Receives the camera-changed, camera-opened and error events that
 * CameraController.notifyCallbacks dispatches.
 */
package com.belritra.base.camera;

public interface CameraListener {
    void onCameraChanged(CameraController controller, CameraController.CameraFacing facing, int width, int height);
    void onCameraOpened(CameraController controller);
    void onError(String message);
}
