/*
 * Wraps a native focus event and reads its parts. The trigger constants are fetched from the
 * native library once, when the class loads, and rectFromEvent turns a raw event pointer into a
 * focus region.
 */
package com.belritra.engine;

import com.belritra.base.camera.FocusConfig;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusEventHandle extends NativeHandle {
    public static final int TRIGGER_NONE = Native.SC_FOCUS_TRIGGER_NONE_get();
    public static final int TRIGGER_AT_POINT = Native.SC_FOCUS_TRIGGER_AT_POINT_get();
    public static final int TRIGGER_CONTINUOUS = Native.SC_FOCUS_TRIGGER_CONTINUOUS_get();

    @Override
    protected void release(long nativeHandle) {
        Native.delete_ScFocusEvent(this.handle);
    }

    /**
     * Reads the event's rectangle, then its position and size. A zero width or height gives null,
     * which buildResult maps to mode IGNORE. The region gets y before x, the same order the state
     * machine uses.
     */
    static FocusConfig.Region rectFromEvent(long event) {
        long rectangle = Native.ScFocusEvent_rect_get(event);
        long point = Native.ScRectangleF_position_get(rectangle);
        float x = Native.ScPointF_x_get(point);
        float y = Native.ScPointF_y_get(point);
        long size = Native.ScRectangleF_size_get(rectangle);
        float width = Native.ScSizeF_width_get(size);
        float height = Native.ScSizeF_height_get(size);

        FocusConfig.Region region;
        if (width != 0.0F && height != 0.0F) {
            region = new FocusConfig.Region(y, x, width, height);
        } else {
            region = null;
        }

        return region;
    }

    /**
     * Starts with a zero handle; no native event is allocated here.
     */
    protected FocusEventHandle() {
        super(0L);
    }
}
