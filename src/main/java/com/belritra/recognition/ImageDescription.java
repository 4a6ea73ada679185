package com.belritra.recognition;

/* Description of how the memory of an image can be read: size, layout, plane offsets
 * and row bytes.
 *
 * <p>This class represents ScImageDescription.</p>
 */
public class ImageDescription extends NativeHandle {
    /**
     *  The image/frame layout is not known.
     */
    public static final int IMAGE_LAYOUT_UNKNOWN = Native.SC_IMAGE_LAYOUT_UNKNOWN_get();

    /**
     * Grey, 8 bit per pixel.
     */
    public static final int IMAGE_LAYOUT_GRAY_8U = Native.SC_IMAGE_LAYOUT_GRAY_8U_get();

    /**
     * RGB 8 bit each.
     */
    public static final int IMAGE_LAYOUT_RGB_8U = Native.SC_IMAGE_LAYOUT_RGB_8U_get();

    /**
     * RGBA 8 bit each.
     */
    public static final int IMAGE_LAYOUT_RGBA_8U = Native.SC_IMAGE_LAYOUT_RGBA_8U_get();

    /**
     * ARGB 8 bit each.
     */
    public static final int IMAGE_LAYOUT_ARGB_8U = Native.SC_IMAGE_LAYOUT_ARGB_8U_get();

    /**
     * YpCbCr, 8 bit.
     */
    public static final int IMAGE_LAYOUT_YPCBCR_8U = Native.SC_IMAGE_LAYOUT_YPCBCR_8U_get();

    /**
     * YpCrCb, 8 bit.
     */
    public static final int IMAGE_LAYOUT_YPCRCB_8U = Native.SC_IMAGE_LAYOUT_YPCRCB_8U_get();

    /**
     * YUYV, 8 bit.
     */
    public static final int IMAGE_LAYOUT_YUYV_8U = Native.SC_IMAGE_LAYOUT_YUYV_8U_get();

    /**  Create an empty image description object.
     */
    public ImageDescription() {
        // Creates a new native description owned by this object. None of the setters below
        // validate values in Java; they go straight to the native layer.
        super(Native.sc_image_description_new());
    }

    /** Sets the width of the images that are expected in the processFrame() call
     */
    public void setWidth(int width) {
        Native.sc_image_description_set_width(handle,width);
    }

    /** Returns the width of the images that are expected in the processFrame() call
     *
     */
    public int getWidth() {
        return (int) Native.sc_image_description_get_width(handle);
    }

    /** Returns the height of the images that are expected in the processFrame() call
     *
     */
    public int getHeight() {
        return (int) Native.sc_image_description_get_height(handle);
    }

    /** Sets the height of the images that are expected in the processFrame() call
     */
    public void setHeight(int value) {
        Native.sc_image_description_set_height(handle,value);
    }

    /**
     * The first plane's byte offset within the frame data and its bytes per row. A 640x480 GRAY_8U
     * frame without row padding has offset 0 and 640 row bytes.
     */
    public int getFirstPlaneOffset() {
        return (int) Native.sc_image_description_get_first_plane_offset(handle);
    }

    public void setFirstPlaneOffset(int value) {
        Native.sc_image_description_set_first_plane_offset(handle,value);
    }
    public int getFirstPlaneRowBytes() {
        return (int) Native.sc_image_description_get_first_plane_row_bytes(handle);
    }

    public void setFirstPlaneRowBytes(int value) {
        Native.sc_image_description_set_first_plane_row_bytes(handle, value);
    }
    /**
     * The second plane is used by layouts with a separate chroma plane. If a 640x480 frame's
     * chroma plane follows the luma plane directly, the second plane offset is 640*480 = 307200.
     */
    public int getSecondPlaneOffset() {
        return (int) Native.sc_image_description_get_second_plane_offset(handle);
    }


    public void setSecondPlaneOffset(int value) {
        Native.sc_image_description_set_second_plane_offset(handle,value);
    }

    public int getSecondPlaneRowBytes() {
        return (int) Native.sc_image_description_get_second_plane_row_bytes(handle);
    }

    /**
     * This is the counterpart of getSecondPlaneRowBytes.
     */
    public void setSecondPlaneByteRowBytes(int value) {
        Native.sc_image_description_set_second_plane_row_bytes(handle, value);
    }

    /** Sets the underlying structure of the frames  that are expected in the processFrame() call.
     */
    public void setLayout(int value) {
        Native.sc_image_description_set_layout(handle, value);
    }

    /** Gets the underlying structure of the frames  that are expected in the processFrame() call.
     */
    public int getLayout() { return Native.sc_image_description_get_layout(handle);

    }

    /** Gets the memory size of this image.
     */
    public long getMemorySize() { return(int) Native.sc_image_description_get_memory_size(handle); }

    /**
     * Total byte size of the frame data. A 640x480 GRAY_8U frame without padding is 307200 bytes.
     */
    public void setMemorySize(int value) { Native.sc_image_description_set_memory_size(handle, value);}


    @Override
    protected void release(long description) {
        Native.sc_image_description_release(description);
    }



}
