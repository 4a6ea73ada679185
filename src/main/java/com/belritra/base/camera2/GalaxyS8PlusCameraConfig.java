/*
 * forDevice uses this class for models matching isGalaxyS9; it requests the focus workaround for
 * all of them except sm-g965f.
 */
package com.belritra.base.camera2;

import android.content.Context;

public class GalaxyS8PlusCameraConfig extends ModelCameraConfig {
    GalaxyS8PlusCameraConfig(Context context, String model) {
        super(context, model);
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return !"sm-g965f".equals(modelName);
    }
}
