package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Configuration for every model without its own, tuned by per-model flags.
 */
public class GenericCameraConfig extends CameraConfig {

    /**
     * useLegacyPreview draws the preview on a SurfaceView; autoFocusEnabled focuses by triggered
     * focus scans over the focus range instead of continuously; continuousFocus lets the camera
     * focus continuously while scanning is paused; customMeteringEnabled sets focus and metering
     * areas; fixedFps and exposureBias go to the camera options; a Galaxy J5 needs a manual focus
     * at the start and an MHA-L29 runs the Camera2 API.
     */
    public static class Settings {
        public boolean useLegacyPreview = false;
        public boolean autoFocusEnabled = true;
        public boolean continuousFocus = true;
        public float exposureBias = 0;
        public boolean customMeteringEnabled = true;
        public boolean fixedFps = false;
        public boolean galaxyJ5 = false;
        public boolean mhaL29 = false;
    }

    private final Settings settings;

    GenericCameraConfig(Context context, Settings settings) {
        super(context, options(settings));
        this.settings = settings;
    }

    private static CameraOptions options(Settings settings) {
        CameraOptions options = new CameraOptions();
        options.focusRangeMode = settings.autoFocusEnabled;
        options.exposureBias = settings.exposureBias;
        options.previewCallbacks = settings.customMeteringEnabled;
        options.fixedFps = settings.fixedFps;
        options.tablet = settings.mhaL29;
        return options;
    }

    @Override
    public boolean isSupported() {
        return !settings.useLegacyPreview && super.isSupported();
    }

    @Override
    public String getFocusMode() {
        return settings.continuousFocus ? super.getFocusMode() : Camera.Parameters.FOCUS_MODE_AUTO;
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return settings.galaxyJ5;
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }
}
