package com.belritra.base.camera.session;

/**
 * Preview sizes of at most 1920x1080.
 */
public class ResolutionHigh extends CaptureSession {
    public ResolutionHigh() {
        super(1920, 1080);
    }
}
