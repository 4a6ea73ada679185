/*
 * Narrows a Camera1 focus mode list according to CameraConfig options and turns the remaining
 * modes into a native bit mask. filterFocusModes is applied first; getFocusModeFlags then ORs one
 * native flag per recognised mode group.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

import com.belritra.base.camera2.CameraConfig;
import com.belritra.recognition.Native;

import java.util.ArrayList;
import java.util.List;

public class FocusModeUtils {

    @TargetApi(14)
    private static void removeContinuousPicture(List<String> modes) {
        modes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    private static void removeContinuousVideo(List<String> modes) {
        modes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private static void removeMacro(List<String> modes) {
        modes.remove(Camera.Parameters.FOCUS_MODE_MACRO);
    }

    /**
     * Works on a copy, leaving the caller's list unchanged. Continuous-video is removed in every
     * case, continuous-picture when the config uses focus range mode, and macro when it uses fixed
     * fps mode; List.remove drops only the first occurrence.
     */
    public static List<String> filterFocusModes(List<String> modeList, CameraConfig config) {
        List<String> origin = new ArrayList<String>(modeList);
        removeContinuousVideo(origin);
        if(config.usesFocusRangeMode()) removeContinuousPicture(origin);
        if(config.usesFixedFpsMode()) removeMacro(origin);

        return origin;
    }

    /**
     * Either continuous mode sets the native AUTO bit, "auto" sets MANUAL and "fixed" sets FIXED;
     * an empty list gives 0.
     */
    public static int getFocusModeFlags(List<String> modes) {
        int result = 0;

        if(modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            result |= Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
        }

        if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            result |= Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();

        if(modes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
            result |= Native.SC_CAMERA_FOCUS_MODE_FIXED_get();

        return result;
    }
}
