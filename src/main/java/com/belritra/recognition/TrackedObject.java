package com.belritra.recognition;

/**
 * A tracked object represents one object that is tracked across the video stream.
 *
 * This class contains some basic information about a tracked object.
 */
public class TrackedObject extends NativeHandle {

    /**
     * Type of barcodes
     */
    static public final int TRACKED_OBJECT_TYPE_BARCODE = Native.SC_TRACKED_OBJECT_TYPE_BARCODE_get();

    public TrackedObject(long handle) {
        super(handle);
    }

    /**
     * Empty because this wrapper takes no native reference, so it has none to give back.
     */
    @Override
    protected void release(long handle) {
    }

    /**
     * @return the type of the object.
     */
    public int getType() {
        return Native.sc_tracked_object_get_type(handle);
    }

    /**
     * @return the id of the object.
     */
    public long getId() {
           return Native.sc_tracked_object_get_id(handle);
    }

    /**
     * @return the code location
     */
    public Quadrilateral getLocation() {
        // A zero handle yields an empty Quadrilateral without touching native code.
        if (handle == 0) {
            return new Quadrilateral();
        }
        final long locationPtr = Native.sc_tracked_object_get_location(handle);
        final Quadrilateral location = new Quadrilateral(locationPtr);
        // The Java object is built before the native one is deleted. Swapping these two lines
        // would read freed memory.
        Native.delete_ScQuadrilateral(locationPtr);
        return location;
    }
}
