/*
 * Contract for a frame that consumers read through getFrameData and hand back with release, after
 * which isReleased reports true. FrameData pairs the raw bytes with the ImageDescription that
 * gives their size and layout.
 */
package com.belritra.base.frame;

import com.belritra.recognition.ImageDescription;

public interface FrameSource {
    public enum PixelFormat {
        YCrCb_420,
        YCbCr_420,
        UNKNOWN
    }

    public static class FrameData {
        public byte[] data;
        public ImageDescription description;
    }

    public int getWidth();
    public int getHeight();
    public FrameData getFrameData();
    public void release();
    public boolean isReleased();
}
