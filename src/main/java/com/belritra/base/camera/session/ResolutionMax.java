package com.belritra.base.camera.session;

/**
 * The largest preview size.
 */
public class ResolutionMax extends CaptureSession {
    public ResolutionMax() {
        super(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
