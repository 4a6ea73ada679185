/*
 * Owns a native focus options object, allocated in the constructor and freed in release, whose
 * handle the focus state machine is built from. Boolean setters pass 1 or 0. The RANGE constants
 * are read from the native library at class load, and the state machine compares event ranges
 * against them.
 */
package com.belritra.engine;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusOptionsHandle extends NativeHandle {
    public static final int RANGE_NEAR = Native.SC_FOCUS_RANGE_NEAR_get();
    public static final int RANGE_FAR = Native.SC_FOCUS_RANGE_FAR_get();
    public static final int RANGE_FULL = Native.SC_FOCUS_RANGE_FULL_get();

    FocusOptionsHandle() {
        super(Native.new_ScFocusOptions());
    }

    void setFocusAtPoint(boolean shouldFocusAtPoint) {
        Native.ScFocusOptions_focus_at_point_set(this.handle, (shouldFocusAtPoint ? 1 : 0));
    }

    void setRequiresInitialManualFocus(boolean requiresManualFocus) {
        Native.ScFocusOptions_requires_initial_manual_focus_set(this.handle, (requiresManualFocus ? 1 : 0));
    }

    /**
     * The int is passed to native code unchanged.
     */
    void setSupportedFocusModes(int focusModes) {
        Native.ScFocusOptions_supported_focus_modes_set(this.handle, focusModes);
    }

    @Override
    protected void release(long nativeHandle) {
        Native.delete_ScFocusOptions(nativeHandle);
    }

    public void setAutoFocusTriggerInterval(float interval) {
        Native.ScFocusOptions_auto_focus_trigger_interval_set(this.handle, interval);
    }
}
