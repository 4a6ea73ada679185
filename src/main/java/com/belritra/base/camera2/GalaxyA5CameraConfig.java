/*
 * Requests the focus workaround for every Galaxy A5 or A7 model from forDevice except sm-a530f.
 */
package com.belritra.base.camera2;

import android.content.Context;

public class GalaxyA5CameraConfig extends ModelCameraConfig {
    GalaxyA5CameraConfig(Context context, String model) {
        super(context, model);
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return !"sm-a530f".equals(modelName);
    }
}
