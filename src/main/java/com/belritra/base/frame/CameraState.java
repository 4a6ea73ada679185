/*
 * Mutable record of camera hardware settings and auto-focus progress. The hardware fields use
 * boxed types and start null, while focusState starts INACTIVE and locked false. The copy
 * constructor copies every field, and because each holds an immutable value, the copy and the
 * original can change independently.
 */
package com.belritra.base.frame;

/** Defines the state of the camera hardware.
 *
 */

public class CameraState {

    /**
     * A boxed Long, so an unset value stays null and distinct from an exposure time of 0.
     */
    Long exposureTime = null;
    Boolean autoFocus = null;
    Float focusDistance = null;
    Float exposureCompensation = null;
    String sceneMode = null;
    Integer iso = null;
    Integer zoom = null;
    Float zoomRatio = null;

    Double minFps = null;
    Double maxFps = null;
    /**
     * Starts INACTIVE and is carried over by the copy constructor; setFocusState is the only way
     * to change it here.
     */
    FocusState focusState = FocusState.INACTIVE;
    /**
     * The only primitive flag, so it defaults to false rather than null.
     */
    boolean locked = false;

    public CameraState() {}

    /**
     * Copies all twelve fields one by one; a field added to the class must also be added here or
     * copies will keep its default.
     */
    public CameraState(CameraState other) {
        exposureTime = other.exposureTime;
        autoFocus = other.autoFocus;
        focusDistance = other.focusDistance;
        exposureCompensation = other.exposureCompensation;
        sceneMode = other.sceneMode;
        iso = other.iso;
        zoom = other.zoom;
        zoomRatio = other.zoomRatio;

        minFps = other.minFps;
        maxFps = other.maxFps;
        focusState = other.focusState;
        locked = other.locked;
    }

    /** Represents the states that the camera
     * can be in when executing an auto focus.
     *
     */
    public enum FocusState {
        INACTIVE, ACTIVE_SCAN, FOCUSED_LOCKED, NOT_FOCUSED_LOCKED, FOCUS_DISTANCE_APPLIED,
        MISSING_CAMERA_SUPPORT
    }

    /**
     * Setters store the value exactly as given, null included, with no range or consistency
     * checks.
     */
    public void setExposureTime(Long exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFocusState(FocusState focusState) {
        this.focusState = focusState;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setFocusDistance(Float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public void setExposureCompensation(Float exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public Float getExposureCompensation() {
        return exposureCompensation;
    }

    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
    }

    public void setIso(Integer iso) {
        this.iso = iso;
    }

    public void setMinFps(Double minFps) {
        this.minFps = minFps;
    }

    public void setMaxFps(Double maxFps) {
        this.maxFps = maxFps;
    }

    public void setAutoFocus(Boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setZoomRatio(Float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }
}
