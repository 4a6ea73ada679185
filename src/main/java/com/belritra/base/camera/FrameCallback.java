package com.belritra.base.camera;

import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.FrameSource;

/**
 * Receives camera frames along with their state.
 */
public interface FrameCallback {
    /**
     * Called for each new frame.
     *
     * @param frame Container for the current frame.
     * @param info Information of the frame.
     */
    void onFrame(FrameSource frame, CameraState info);
}
