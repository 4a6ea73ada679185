/*
 * Requests the focus workaround for Galaxy S7 models from forDevice, except sm-g930f and sm-g930v,
 * which skip it.
 */
package com.belritra.base.camera2;

import android.content.Context;

public class GalaxyS7CameraConfig extends ModelCameraConfig {

    GalaxyS7CameraConfig(Context context, String model) {
        super(context, model);
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return !"sm-g930f".equals(modelName) && !"sm-g930v".equals(modelName);
    }

}
