/*
 * Used by forDevice for Galaxy S8 models: starts from defaultOptions, clears the tablet flag, and
 * turns preview callbacks off when Build.MODEL of the running device, not the model argument,
 * normalizes to a Galaxy S8 Plus name. It requests the focus workaround for every model.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.os.Build;

public class ModelSettingsCameraConfig extends ModelCameraConfig {

    ModelSettingsCameraConfig(Context context, final String model) {
        super(context, model, modelOptions());
    }

    protected static CameraOptions modelOptions() {
        CameraOptions opts = defaultOptions();
        opts.tablet = false;
        opts.previewCallbacks = !isGalaxyS8Plus(normalizeModel(Build.MODEL));
        return opts;
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return true;
    }
}
