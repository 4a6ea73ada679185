package com.belritra.base.camera2;

import android.content.Context;

/**
 * Galaxy S7 Active (sm-g891a): like the S7 variants, it needs the focus workaround.
 */
public class GalaxyS7ActiveCameraConfig extends ModelCameraConfig {
    GalaxyS7ActiveCameraConfig(Context context, String model) {
        super(context, model);
    }

    @Override
    public boolean requiresFocusWorkaround() {
        return true;
    }
}
