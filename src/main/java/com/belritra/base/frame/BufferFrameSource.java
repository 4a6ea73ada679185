/*
 * Wraps one camera byte buffer and its ImageDescription as a FrameSource; width and height come
 * from the description, and release passes the same array back to the CameraController2 through
 * addCallbackBuffer and marks the source released.
 */
package com.belritra.base.frame;

import com.belritra.base.camera.CameraController2;
import com.belritra.recognition.ImageDescription;

public class BufferFrameSource implements FrameSource {

    byte[] data;
    ImageDescription description;
    CameraController2 sink;
    boolean released = false;

    public BufferFrameSource(byte[] data, ImageDescription description, CameraController2 sink) {
        this.data = data;
        this.description = description;
        this.sink = sink;
        this.released = false;
    }

    @Override
    public int getWidth() {
        return description.getWidth();
    }

    @Override
    public int getHeight() {
        return description.getHeight();
    }

    @Override
    public FrameData getFrameData() {
        // Builds a new FrameData on each call, but every one shares the same array, so callers
        // must stop reading it once release has handed it back to the sink.
        FrameData frameData = new FrameData();
        frameData.data = data;
        frameData.description = description;
        return frameData;
    }

    @Override
    public void release() {
        sink.addCallbackBuffer(data);
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }
}
