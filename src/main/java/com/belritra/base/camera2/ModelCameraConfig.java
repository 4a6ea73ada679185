package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;

/**
 * Configuration chosen by the device model; subclasses decide by modelName. Models of this kind
 * focus smoothly, so they run the Camera2 API unless the options say otherwise.
 */
public class ModelCameraConfig extends CameraConfig {
    protected final String modelName;

    ModelCameraConfig(Context context, String model) {
        this(context, model, defaultOptions());
    }

    ModelCameraConfig(Context context, String model, CameraOptions options) {
        super(context, options);
        this.modelName = model;
    }

    protected static CameraOptions defaultOptions() {
        CameraOptions options = new CameraOptions();
        options.tablet = true;
        return options;
    }

    @Override
    public void applyParameters(Camera.Parameters parameters, float localizationExposureBias) {
        applyExposureBias(parameters, Math.max(getExposureBias(), localizationExposureBias));
        applyFpsRange(parameters, 30000, false);
    }

    /**
     * Models whose name ends in "-initial_trigger" need a manual focus when scanning starts.
     */
    @Override
    public boolean requiresFocusWorkaround() {
        return modelName.endsWith("-initial_trigger");
    }
}
