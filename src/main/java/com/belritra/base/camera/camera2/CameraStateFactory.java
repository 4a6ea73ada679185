/*
 * Turns a frame's TotalCaptureResult into a CameraState with exposure time, focus distance, ISO,
 * exposure compensation in EV, target fps range and autofocus state. Exposure compensation is
 * converted with the step from the session's characteristics, and the camera's autofocus states
 * are folded into the CameraState focus states.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Range;
import android.util.Rational;

import com.belritra.base.frame.CameraState;

/**
 * Builds the camera state of a frame from its capture result.
 */
@TargetApi(21)
final class CameraStateFactory {

    static CameraState create(Image image, CameraSession session, TotalCaptureResult result) {
        CameraState state = new CameraState();
        state.setExposureTime(result.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        state.setFocusDistance(result.get(CaptureResult.LENS_FOCUS_DISTANCE));
        state.setIso(result.get(CaptureResult.SENSOR_SENSITIVITY));
        Integer compensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
        CameraCharacteristics characteristics = session.getCharacteristics();
        // Characteristics are null before open, and then the compensation stays unset.
        Rational step = characteristics != null ? characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) : null;
        if (compensation != null && step != null) {
            // The result counts compensation in steps; for example 2 steps of 1/3 EV give about
            // 0.667 EV.
            state.setExposureCompensation(compensation * step.floatValue());
        }
        Range<Integer> fps = result.get(CaptureResult.CONTROL_AE_TARGET_FPS_RANGE);
        if (fps != null) {
            state.setMinFps((double) fps.getLower());
            state.setMaxFps((double) fps.getUpper());
        }
        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
        // Any mode other than OFF counts as auto focus; a missing mode counts as none.
        state.setAutoFocus(afMode != null && afMode != CaptureResult.CONTROL_AF_MODE_OFF);
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        state.setFocusState(toFocusState(afState));
        // Only the two LOCKED states count as locked; PASSIVE_FOCUSED maps to FOCUSED_LOCKED below
        // but leaves locked false.
        state.setLocked(afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED));
        return state;
    }

    private static CameraState.FocusState toFocusState(Integer afState) {
        // A result without AF state means the camera gives no focus information.
        if (afState == null) {
            return CameraState.FocusState.MISSING_CAMERA_SUPPORT;
        }
        switch (afState) {
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                return CameraState.FocusState.ACTIVE_SCAN;
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return CameraState.FocusState.FOCUSED_LOCKED;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return CameraState.FocusState.NOT_FOCUSED_LOCKED;
            // Covers INACTIVE and any value not listed above.
            default:
                return CameraState.FocusState.INACTIVE;
        }
    }
}
