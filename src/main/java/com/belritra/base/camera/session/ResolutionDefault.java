package com.belritra.base.camera.session;

/**
 * Preview sizes of at most 1280x720.
 */
public class ResolutionDefault extends CaptureSession {
    public ResolutionDefault() {
        super(1280, 720);
    }
}
