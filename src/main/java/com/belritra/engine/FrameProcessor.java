/*
 * Callback receiving each frame's source, camera state and scan session state.
 */
package com.belritra.engine;

import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.FrameSource;

public interface FrameProcessor {
    void onFrame(FrameSource frameSource, CameraState cameraState, ScanSessionState result);
}
