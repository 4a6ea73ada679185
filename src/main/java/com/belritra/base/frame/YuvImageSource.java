/*
 * Copies a YUV_420_888 android.media.Image into one reusable byte array: the full Y plane first,
 * then both chroma planes written by native code right after it, width*height*3/2 bytes in total.
 * load fills the array and sets the ready flag, release clears it, and isReleased reports its
 * inverse. The same FrameData and array serve every load and are reallocated only when the image
 * size changes, so data handed out earlier is overwritten by the next load.
 */
package com.belritra.base.frame;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;

import com.belritra.recognition.ImageDescription;
import com.belritra.recognition.Native;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/** Creates a FrameSource from an incoming android.media.Image.
 *
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class YuvImageSource implements FrameSource {

    /**
     * True between a completed load and the next release; it starts false, so a source that was
     * never loaded reports itself released.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private PixelFormat pixelFormat = PixelFormat.YCbCr_420;
    /**
     * The single FrameData returned by every getFrameData call; the constructor gives it a new
     * ImageDescription.
     */
    private FrameSource.FrameData frameData = new FrameData();

    public YuvImageSource() {
        frameData.description = new ImageDescription();
    }

    public void load(Image input) {
        // Any other format throws before the array or the description is touched.
        if (input.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("only YUV420 images are supported");
        }

        // Y takes width*height bytes and each chroma plane a quarter of that, e.g. 640x480 needs
        // 307200 + 2 * 76800 = 460800 bytes.
        int bytesneeded = input.getWidth() * input.getHeight() * 3/2;
        // Reallocates only when width or height differs from the previous load; a same-sized image
        // reuses and overwrites the existing array.
        if (input.getWidth() != frameData.description.getWidth() ||
            input.getHeight() != frameData.description.getHeight()) {
            frameData.data = new byte[bytesneeded];
        }

        frameData.description.setWidth(input.getWidth());
        frameData.description.setHeight(input.getHeight());
        frameData.description.setLayout(ImageDescription.IMAGE_LAYOUT_YPCBCR_8U);
        frameData.description.setMemorySize(bytesneeded);

        /* Copy the Y plane first, then let native code copy the
           two chroma planes behind it. */
        Image.Plane[] planes = input.getPlanes();
        ByteBuffer y_buffer = planes[0].getBuffer();
        // Chroma data starts immediately after the packed Y plane.
        int uv_offset = input.getWidth() * input.getHeight();
        // Rows without padding are copied in one call; otherwise each row is read from its stride
        // offset and packed tightly, e.g. width 640 with row stride 704 reads row 2 from position
        // 1408 and writes it at offset 1280.
        if (input.getWidth() == planes[0].getRowStride()) {
            y_buffer.get(frameData.data, 0, input.getWidth() * input.getHeight());
        } else {
            for (int row = 0; row < input.getHeight(); ++row) {
                y_buffer.position(planes[0].getRowStride()*row);
                y_buffer.get(frameData.data, input.getWidth()*row, input.getWidth());
            }
        }

        // Planes 1 and 2 start one byte apart at uv_offset and uv_offset + 1; each call passes
        // width/2 by height/2 samples with that plane's own pixel and row strides.
        for (int i = 1; i < 3; ++i) {
            Native.sc_copy_direct_uv_buffer_plane(planes[i].getBuffer(),
                                                  frameData.data,
                                                  uv_offset + i - 1,
                                                  input.getWidth() / 2,
                                                  planes[i].getPixelStride(),
                                                  planes[i].getRowStride(),
                                                  input.getHeight() / 2);
        }
        // Set only after both copies finish, and as an AtomicBoolean write it makes the copied
        // bytes visible to a thread that then reads true from isReady.
        ready.set(true);
    }

    public boolean isReady() {
        return ready.get();
    }

    @Override
    public int getWidth() {
        return frameData.description.getWidth();
    }

    @Override
    public int getHeight() {
        return frameData.description.getHeight();
    }

    @Override
    public FrameData getFrameData() {
        return frameData;
    }

    @Override
    public void release() {
        // compareAndSet changes only a ready source, so releasing a source that is already
        // released, or was never loaded, does nothing.
        ready.compareAndSet(true, false);
    }

    @Override
    public boolean isReleased() {
        return !ready.get();
    }
}
