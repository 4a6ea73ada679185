/*
 * Turns events from a native focus state machine into FocusConfig values for the camera. update
 * polls the machine. Unless manualFocusAtXy ran since the last update, the event's region is
 * replaced by a square around the focus point, and buildResult picks the mode from the event's
 * range and trigger.
 */
package com.belritra.engine;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import com.belritra.base.camera.FocusConfig;
import com.belritra.base.camera.FocusConfig.FocusMode;
import com.belritra.base.camera.FocusConfig.Region;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusStateMachineHandle extends NativeHandle {

    /**
     * Set by manualFocusAtXy and cleared by update, so a focus lock is reported for one update
     * only.
     */
    private boolean manualFocusPending;
    private PointF focusPoint;


    public FocusStateMachineHandle(FocusOptionsHandle options) {
        super(Native.sc_focus_state_machine_new(options.getHandle()));
        this.manualFocusPending = false;
        this.focusPoint = new PointF(0.5F, 0.5F);
    }

    @Override
    protected void release(long handle) {
        Native.sc_focus_state_machine_release(handle);
    }

    public void setFocusPoint(float x, float y) {
        this.focusPoint.set(x, y);
    }

    public FocusConfig update(boolean macroEnabled) {
        // Every field is read before delete_ScFocusEvent frees the event.
        long event = Native.sc_focus_state_machine_update(this.handle);
        Region region = FocusEventHandle.rectFromEvent(event);
        int trigger = Native.ScFocusEvent_trigger_get(event);
        int range = Native.ScFocusEvent_range_get(event);
        Native.delete_ScFocusEvent(event);

        // Without a pending manual focus, focus on a fixed-size area around the focus point.
        if (!this.manualFocusPending) {
            // For the default focus point (0.5, 0.5) the square spans 0.375 to 0.625 on both axes.
            region = new Region(this.focusPoint.y - 0.125F, this.focusPoint.x - 0.125F, 0.25F, 0.25F);
        }

        FocusConfig result = this.buildResult(region, range, trigger, macroEnabled);
        result.lockFocus = this.manualFocusPending;
        this.manualFocusPending = false;
        return result;
    }

    @SuppressLint({"InlinedApi"})
    private FocusConfig buildResult(Region region, int range, int trigger, boolean macroModeRequired) {
        FocusConfig result = new FocusConfig();
        // A null region leaves the region unset and skips mode selection.
        if (region == null) {
            result.mode = FocusMode.IGNORE;
        } else {
            result.region = region;
            // MACRO needs both the macro request and a NEAR range, FAR gives INFINITY, and
            // anything else gives AUTO; for example, NEAR without macro gives AUTO. The trigger
            // then overrides this: NONE forces IGNORE, CONTINUOUS forces CONTINUOUS, AT_POINT
            // keeps the range mode and turns tap-to-focus on, and other values change nothing.
            if (macroModeRequired && range == FocusOptionsHandle.RANGE_NEAR) {
                result.mode = FocusMode.MACRO;
            } else if (range == FocusOptionsHandle.RANGE_FAR) {
                result.mode = FocusMode.INFINITY;
            } else {
                result.mode = FocusMode.AUTO;
            }

            if (trigger == FocusEventHandle.TRIGGER_NONE) {
                result.tapToFocus = false;
                result.mode = FocusMode.IGNORE;
            } else if (trigger == FocusEventHandle.TRIGGER_AT_POINT) {
                result.tapToFocus = true;
            } else if (trigger == FocusEventHandle.TRIGGER_CONTINUOUS) {
                result.tapToFocus = false;
                result.mode = FocusMode.CONTINUOUS;
            }
        }

        return result;
    }

    public void manualFocusAtXy(float x, float y) {
        this.manualFocusPending = true;
        Native.sc_focus_state_machine_manual_focus_at_xy(this.handle, x, y);
    }

    public void setFocusRange(int minimumRange, int maximum) {
        Native.sc_focus_state_machine_set_focus_range(this.handle, minimumRange, maximum);
    }
}
