/*
 * Nests a mutable holder pairing a frame source with camera state, and an empty marker interface.
 */
package com.belritra.engine;

import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.FrameSource;

public interface ScanTypes {

    public final static class ScanRegion {
        public FrameSource frame;
        public CameraState state;
    }

    interface ScanMarker {
    }
}
