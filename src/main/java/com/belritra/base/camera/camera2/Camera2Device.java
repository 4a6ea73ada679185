/*
 * Runs a camera through a CameraSession and turns its callbacks into frames, torch state and focus
 * settings for the CameraController base class. The constructor creates the session around a
 * SessionListener and gives the same session to the flash and zoom controllers. When the session
 * is configured, the listener builds the exposure controller, disables edge and noise processing,
 * records the preview size and applies a default FocusConfig. On each frame it applies any queued
 * focus config, copies the result's flash state into torchState, hands the frame to the handler if
 * the buffer can take it, and adds one continuous-focus sweep step to the request. Caller focus
 * changes are posted through session.post to applyFocusConfig, which compares them with the last
 * applied config so only changed settings are written before one repeating-request update.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.belritra.base.camera.CameraController;
import com.belritra.base.camera.CameraPreview2;
import com.belritra.base.camera.FocusConfig;
import com.belritra.base.camera.TextureViewPreview;
import com.belritra.base.camera2.CameraConfig;
import com.belritra.base.frame.CameraState;
import com.belritra.base.frame.YuvImageSource;
import com.belritra.base.camera.session.CaptureSession;
import com.belritra.engine.DefaultFocusHandler;
import com.belritra.recognition.Native;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(21)
public final class Camera2Device extends CameraController {
    /**
     * Wall-clock milliseconds of the previous sweep step; while it is 0 the first step moves the
     * lens by zero.
     */
    private long lastFrameTime = 0;
    /**
     * Sweep position as a fraction of the minimum focus distance; applyContinuousFocus keeps it
     * within 0.4 to 0.7.
     */
    private float lensPosition = 0.4f;
    /**
     * Sweep speed in position units per second; its sign flips at each bound, so the lens moves
     * back and forth.
     */
    private float lensStep = 1.0f;
    private boolean continuousFocus = false;
    /**
     * Last config given to applyFocusConfig, used to detect changes; onClosed sets it to null,
     * which forces the region block to run on the next apply.
     */
    private FocusConfig focusConfig = DefaultFocusHandler.defaultSettings();
    private FlashController flashController = new FlashController();
    private ZoomController zoomController = new ZoomController();
    /**
     * Stays null until onConfigured creates it from the session characteristics.
     */
    private ExposureController exposureController = null;
    private final SessionListener sessionListener = new SessionListener();
    private CameraSession session;
    /**
     * Single reusable frame holder; a frame is loaded only when isReady() is false, and other
     * frames are closed unused.
     */
    private YuvImageSource frameBuffer = new YuvImageSource();
    /**
     * 0 when the result has no flash state or reports it unavailable, 1 when available but not
     * fired, 2 when fired; written in onFrame and read by isTorchOn and getZoomLevel.
     */
    private final AtomicInteger torchState = new AtomicInteger(0);

    /**
     * The session is created with this device's listener, and both controllers get the same
     * session so their settings are written to it.
     */
    public Camera2Device() {
        Log.w("BelritraSDK", "Camera is instantiated using Camera2 API.");
        session = new CameraSession(sessionListener);
        flashController.setSession(session);
        zoomController.setSession(session);
    }

    /**
     * Receives session lifecycle and frame callbacks and updates the device's fields and callbacks
     * from them.
     */
    private final class SessionListener implements CameraListener {

        @Override
        public void onOpened() {
        }

        @Override
        public void onConfigured(CaptureSession.PreviewSize previewSize) {
            // Built only here, once characteristics exist; the inherited zoom value is passed as
            // the target exposure.
            exposureController = ControllerFactory.create(session.getCharacteristics());
            exposureController.applyExposureCompensation(session, zoom);
            applyNoiseSettings();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // A fresh FocusConfig is applied so the new session gets an AF mode and regions before
            // the configured callback fires.
            applyFocusConfig(new FocusConfig());
            // Code 0 reports a successful configuration to registered callbacks.
            notifyCallbacks(0, "");
        }

        @Override
        public void onCaptureStarted(CaptureRequest request, long timestamp) {
            exposureController.onCaptureCompleted(request, timestamp);
        }

        @Override
        public void onFrame(Image image, TotalCaptureResult result) {
            // A focus config queued by the base class is applied once, on the next frame, then
            // cleared.
            if (pendingFocus != null) {
                applyFocusConfig(pendingFocus);
                pendingFocus = null;
            }

            // Example: FLASH_STATE_FIRED gives 2, READY or CHARGING give 1, and a missing or
            // UNAVAILABLE state gives 0.
            Integer flashState = result.get(CaptureResult.FLASH_STATE);
            if (flashState != null && flashState != CaptureResult.FLASH_STATE_UNAVAILABLE) {
                boolean torchOn = flashState == CaptureResult.FLASH_STATE_FIRED;
                torchState.set(torchOn ? 2 : 1);
            } else {
                torchState.set(0);
            }
            // Built while the image is still open, because the image is closed a few lines below.
            CameraState cameraState = CameraStateFactory.create(image, session, result);

            // The image is closed right after load, so the handler works only from frameBuffer.
            if (!frameBuffer.isReady() ) {
                frameBuffer.load(image);
                image.close();
                try {
                    handler.onFrame(frameBuffer, cameraState);
                    // Each handled frame queues one step of the continuous-focus sweep, so the
                    // sweep advances at the rate frames are handled.
                    session.modifyRequest(new CameraSession.RequestModifier() {
                        @Override
                        public void modify(CaptureRequest.Builder builder) {
                            applyContinuousFocus(builder);
                        }
                    });
                } catch (IllegalStateException e) {
                    Log.w("BelritraSDK", "the image has already been closed");
                }
            } else {
                // While the buffer is occupied, the frame is closed unprocessed so its image
                // buffer goes back to the reader.
                image.close();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            notifyCallbacks(code, message);
        }

        @Override
        public void onClosed() {
            // Code 1 reports closure, and focusConfig is cleared so the next configuration writes
            // focus regions again.
            notifyCallbacks(1, "");
            focusConfig = null;
        }

        @Override
        public void onError(int code, String message) {
            notifyCallbacks(code, message);
        }
    }

    /**
     * Sets EDGE_MODE and NOISE_REDUCTION_MODE to 0, which is the OFF value of both camera2 keys;
     * onConfigured calls it once per configuration.
     */
    private void applyNoiseSettings() {
        session.modifyRequest(new CameraSession.RequestModifier() {
            @Override
            public void modify(CaptureRequest.Builder builder) {
                builder.set(CaptureRequest.EDGE_MODE, 0);
                builder.set(CaptureRequest.NOISE_REDUCTION_MODE, 0);
            }
        });
    }

    @Override
    public float getMaxZoom() {
        // Returns the zoom controller's stored ratio, which is the last value given to
        // setZoomRatio.
        return zoomController.zoomRatio;
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isPreviewRunning() {
        return session.isPreviewRunning();
    }

    @Override
    public void open(Context context) {
        // Resolution mode and preview are given to the session before open so it has them when it
        // opens.
        session.setResolutionMode(resolutionMode);
        if (preview != null) {
            session.setPreview((TextureViewPreview) preview);
        }
        session.open(facing, context);
        // Torch and zoom are set again with their current values after open, so the newly opened
        // session receives them.
        flashController.setTorch(flashController.isTorchOn(), parameters);
        zoomController.setZoomRatio(zoomController.getZoomRatio());
    }

    @Override
    public void setPreviewRunning(boolean running) {
        // Closes the session whatever the argument is.
        session.close();
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void release(final Context context) {
        // The orientation update runs through session.post instead of on the caller's thread.
        session.post(new Runnable() {
            @Override
            public void run() {
                updatePreviewOrientation(context);
            }
        });
    }

    private void updatePreviewOrientation(final Context context) {
        // Does nothing without a session; a crop height under 1 recomputes the view transform,
        // otherwise only the display orientation is sent to the session.
        if (session != null) {
            if (previewRect.height() < 1f) { // preview is cropped
                updateTransform(context);
            } else {
                int previewOrientation = getDisplayOrientation(context);
                session.setDisplayOrientation(previewOrientation);
            }
        }
    }

    /**
     * Linear search; returns false for an empty array.
     */
    private boolean containsMode(int[] haystack, int needle) {
        boolean found = false;
        for (int mode : haystack) {
            if (mode == needle) {
                found = true;
                break;
            }
        }
        return found;
    }

    private int[] selectAfModes(int[] supportedModes) {
        // Prefers CONTINUOUS_PICTURE unless the config uses focus-range mode, then AUTO, otherwise
        // returns an empty array; for example, supported {AUTO, CONTINUOUS_PICTURE} with
        // focus-range mode on gives {AUTO}.
        return !cameraConfig.usesFocusRangeMode() && containsMode(supportedModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) ? new int[] { CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE } : containsMode(supportedModes, CameraMetadata.CONTROL_AF_MODE_AUTO) ? new int[] { CameraMetadata.CONTROL_AF_MODE_AUTO } : new int[] { };
    }

    /**
     * Maps a camera2 AF mode to a native focus-mode flag; any mode not listed, such as MACRO, maps
     * to 0 and adds nothing to an OR.
     */
    private static int toFocusModeFlag(int modeFlag) {
        switch(modeFlag) {
        case CameraMetadata.CONTROL_AF_MODE_OFF:
            return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
        case CameraMetadata.CONTROL_AF_MODE_AUTO:
            return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
        case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
        case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
        default:
            return 0;
        }
    }

    @Override
    public int getPreviewFps() {
        int[] supportedAfModes;
        try {
            // Null characteristics surface as a NullPointerException here, and the method then
            // returns 0.
            supportedAfModes = session.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        } catch (NullPointerException e) {
            return 0;
        }
        int[] selectedModes = selectAfModes(supportedAfModes);
        int fps = 0;
        // ORs the native flags of the selected AF modes; the result is at most one flag, or 0 when
        // no mode was selected.
        for (int selectedMode : selectedModes) {
            fps = fps | toFocusModeFlag(selectedMode);
        }
        return fps;
    }

    /**
     * True for FULL hardware level, for a few device models matched by name on the back camera, or
     * when capabilities list MANUAL_SENSOR; a null capabilities array is caught and gives false.
     */
    private boolean supportsManualFocus() {
        boolean supportsManualFocusOnCamera = false;
        Integer hardwareLevel = session.getCharacteristics().get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (hardwareLevel != null && hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
            supportsManualFocusOnCamera = true;
        } else {

            String modelNormalized = CameraConfig.normalizeModel(Build.MODEL);
            if ((Build.MODEL.equals("MHA-L29") || CameraConfig.isGalaxyJ327(modelNormalized) || CameraConfig.isGalaxyG390(modelNormalized)) && getFacing() == CameraFacing.BACK) {
                supportsManualFocusOnCamera = true;
            } else {
                try {
                    int[] capabilities = session.getCharacteristics().get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    for (int capability : capabilities) {
                        if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }
        return supportsManualFocusOnCamera;
    }

    @Override
    public boolean isTorchOn() {
        // True for torchState 1 and 2, meaning whenever the last frame reported an available
        // flash.
        return torchState.get() != 0;
    }

    @Override
    public int getZoomLevel() {
        // Returns the raw torchState value, 0, 1 or 2.
        return torchState.get();
    }

    @Override
    protected void applyState(int cameraState) {
        // Only state 2 turns the torch on; any other value turns it off, and the inherited
        // parameters are passed as flicker settings.
        boolean torchOn = cameraState == 2;
        flashController.setTorch(torchOn, parameters);
    }

    @Override
    public boolean isFocusSupported() {
        // True only when the session is ready and the available AF modes include MACRO.
        if (session != null && session.isReady()) {
            int[] modeList = session.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int mode : modeList) {
                if (mode == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFocusReady() {
        return session.isReady();
    }

    @Override
    public boolean attachPreview(CameraPreview2 preview) {
        // The cast means a preview that is not a TextureViewPreview throws ClassCastException.
        this.preview = preview;
        this.session.setPreview((TextureViewPreview) preview);
        return true;
    }

    @Override
    public void unlockFocus() {
    }

    /**
     * INFINITY and FIXED_DISTANCE map to AF OFF because applyFocusConfig then writes
     * LENS_FOCUS_DISTANCE, which camera2 uses only with AF off; an unhandled enum value throws.
     */
    private int toAfMode(FocusConfig.FocusMode mode) {
        switch (mode) {
        case AUTO:
            return CameraMetadata.CONTROL_AF_MODE_AUTO;
        case CONTINUOUS:
            return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        case INFINITY:
            return CameraMetadata.CONTROL_AF_MODE_OFF;
        case FIXED_DISTANCE:
            return CameraMetadata.CONTROL_AF_MODE_OFF;
        case MACRO:
            return CameraMetadata.CONTROL_AF_MODE_MACRO;
        case OFF:
            return CameraMetadata.CONTROL_AF_MODE_OFF;
        default:
            throw new RuntimeException("Invalid focus mode.");
        }
    }

    @Override
    public void applyFocus(final FocusConfig focus) {
        // Posted through the session rather than applied on the caller's thread.
        session.post(new Runnable() {
            @Override
            public void run() {
                applyFocusConfig(focus);
            }
        });
    }

    private void applyFocusConfig(FocusConfig focus) {
        boolean updateSession = false;
        // AutoFocus Mode and Focus Distance
        if (!focus.equals(focusConfig)) {
            // Any change to the config rewrites the AF mode, and every switch branch sets
            // updateSession, so a changed config always causes a repeating-request update.
            session.setCaptureParameter(CaptureRequest.CONTROL_AF_MODE, toAfMode(focus.mode));
            switch (focus.mode) {
            case INFINITY:
                updateSession = true;
                if (supportsManualFocus()) {
                    // The hyperfocal distance, in camera2 diopters, is written only when
                    // supportsManualFocus is true; otherwise only the AF mode changes.
                    session.setCaptureParameter(CaptureRequest.LENS_FOCUS_DISTANCE, getHyperfocalDistance());
                }
                break;
            case FIXED_DISTANCE:
                updateSession = true;
                if (supportsManualFocus()) {
                    applyFocusDistance(focus);
                }
                break;
            default:
                updateSession = true;
                break;
            }
        }

        // focus region
        if (focusConfig == null || focus.hasRegion() != focusConfig.hasRegion() || (focus.hasRegion() && !focus.region.equals(focusConfig.region)) || torchEnabled) {
            // Runs when there is no previous config, when region presence or the region itself
            // changed, or whenever the torch is enabled.
            applyFocusArea(focus.region);
            applyExposureArea(focus.region);
            updateSession = true;
        }

        if (updateSession) {
            // All changes above are sent in one repeating-request update, not one per setting.
            session.updateRepeatingRequest();
        }

        // The trigger comes after the repeating-request update, and is skipped for CONTINUOUS
        // mode.
        if (focus.tapToFocus && focus.mode != FocusConfig.FocusMode.CONTINUOUS) {
            session.triggerAutoFocus();
        }
        // Stored so the next call compares against this config.
        focusConfig = focus;
    }

    /**
     * With flashEnabled, distance is interpolated from minimum focus (0) to hyperfocal (1); for
     * example, hyperfocal 0.2, minimum 10 and distance 0.5 give 0.2 + 9.8 × 0.5 = 5.1 diopters.
     * Otherwise the raw distance is sent.
     */
    private void applyFocusDistance(FocusConfig focus) {
        if (focus.flashEnabled) {
            float hyperfocal = getHyperfocalDistance();
            float minDistance = getMinFocusDistance();
            float focusDiopter = hyperfocal + (minDistance - hyperfocal) * (1 - focus.distance);
            session.setCaptureParameter(CaptureRequest.LENS_FOCUS_DISTANCE, focusDiopter);
        } else {
            session.setCaptureParameter(CaptureRequest.LENS_FOCUS_DISTANCE, focus.distance);
        }
    }

    /**
     * Returns -1 without a session and 0 when the camera does not report the value.
     */
    public float getMinFocusDistance() {
        if (session == null) {
            return -1;
        }
        Float minimumFocusDistance = session.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        return minimumFocusDistance == null ? 0 : minimumFocusDistance;
    }

    /**
     * Returns -1 without a session and 0 when the camera does not report the value.
     */
    public float getHyperfocalDistance() {
        if (session == null) {
            return -1;
        }
        Float hyperfocalDistance = session.getCharacteristics().get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
        return hyperfocalDistance == null ? 0 : hyperfocalDistance;
    }

    /**
     * Acts only when the config uses preview callbacks and the camera allows at least one AF
     * region; a null region clears the AF regions, and a missing active-array size leaves them
     * unchanged.
     */
    private void applyFocusArea(final FocusConfig.Region region) {
        if (cameraConfig.usesPreviewCallbacks()) {
            Integer maxAfRegions = session.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            if (maxAfRegions == null || maxAfRegions <= 0) {
                Log.d("BelritraSDK", "Camera does not support focus on area.");
            } else {
                if (region == null) {
                    Log.d("BelritraSDK", "Resetting focus area.");
                    session.setCaptureParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
                } else {
                    Log.d("BelritraSDK", "Setting auto focus region: " + region.toString());
                    Rect activeArrayRect = session.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    if (activeArrayRect != null) {
                        MeteringRectangle af = MeteringUtils.toMeteringRectangle(region, new Size(activeArrayRect.width(), activeArrayRect.height()));
                        session.setCaptureParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] { af });
                    }
                }

            }
        }
    }

    /**
     * Unlike the AF area there is no preview-callback check here; when the torch is enabled, the
     * caller's region is replaced by a fixed one.
     */
    private void applyExposureArea(FocusConfig.Region region) {
        Integer maxAeRegions = session.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

        if (maxAeRegions == null || maxAeRegions <= 0) {
            Log.d("BelritraSDK", "Camera does not support exposure on area");
        } else {
            Rect activeArrayRect = session.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (activeArrayRect != null) {
                if (torchEnabled) {
                    region = new FocusConfig.Region(0f, 0f, 0.05f, 1f);
                }
                if (region == null) {
                    Log.d("BelritraSDK", "Resetting exposure area.");
                    session.setCaptureParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                } else {
                    Log.d("BelritraSDK", "Setting AE region: " + region.toString());
                    // Whenever a region is set, AE mode is also forced to ON along with it.
                    session.setCaptureParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    MeteringRectangle ae = MeteringUtils.toMeteringRectangle(region, new Size(activeArrayRect.width(), activeArrayRect.height()));
                    session.setCaptureParameter(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{ae});
                }
            }
        }
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        // Switches the zoom controller to ratio mode with this value.
        zoomController.setZoomRatio(zoomLevel);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        // Passes the degrees value to the zoom controller as a percent, switching it to percent
        // mode.
        zoomController.setZoomPercent(degrees);
    }

    // Sweeps the lens between 40% and 70% of the minimum focus distance.
    private void applyContinuousFocus(CaptureRequest.Builder b) {
        if (continuousFocus) {
            Float minFocusDistance = session.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            if (minFocusDistance == null) {
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                return;
            }
            long now = System.currentTimeMillis();
            float seconds = 0.0f;
            if (lastFrameTime > 0) {
                seconds = (now - lastFrameTime) * 0.001f;
            }
            lastFrameTime = now;
            lensPosition += (seconds * lensStep);
            if (lensPosition > 0.7f) {
                lensPosition = 0.7f;
                lensStep = -lensStep;
            }
            if (lensPosition < 0.4f) {
                lensPosition = 0.4f;
                lensStep = -lensStep;
            }
            b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            float diopters = minFocusDistance * lensPosition;
            b.set(CaptureRequest.LENS_FOCUS_DISTANCE, diopters);
        }
    }

    @Override
    public int getSensorOrientation() {
        return session.getSensorOrientation();
    }

    @Override
    public boolean isFrontFacing() {
        return session.isFrontFacing();
    }

}
