/*
 * Requests the focus workaround for S6 Edge models from forDevice except sm-g925f, and passes
 * default CameraOptions explicitly.
 */
package com.belritra.base.camera2;

import android.content.Context;

public class GalaxyS6EdgeCameraConfig extends ModelCameraConfig {
    GalaxyS6EdgeCameraConfig(Context context, String model) {
        super(context, model, new CameraOptions());
    }
    @Override
    public boolean requiresFocusWorkaround() {
        return !"sm-g925f".equals(modelName);
    }
}
