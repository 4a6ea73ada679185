package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.belritra.base.camera.session.CaptureSession;

/**
 * Events of a CameraSession, delivered on the session's thread. onFrame owns the image and must
 * close it.
 */
interface CameraListener {
    void onOpened();

    void onConfigured(CaptureSession.PreviewSize previewSize);

    void onCaptureStarted(CaptureRequest request, long timestamp);

    void onFrame(Image image, TotalCaptureResult result);

    /** code is the CameraController status passed on to its listeners (2: error). */
    void onFailure(int code, String message);

    void onClosed();

    void onError(int code, String message);
}
