/*
 * Requests the focus workaround for Note 8 models matched by forDevice, with sm-n950f as the only
 * exception.
 */
package com.belritra.base.camera2;

import android.content.Context;

public class GalaxyNote8CameraConfig extends ModelCameraConfig {
    GalaxyNote8CameraConfig(Context context, String model) {
        super(context, model);
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return !"sm-n950f".equals(modelName);
    }
}
