/*
 * Builds the util component lazily on the first call and keeps it in a static field. Only the
 * first call's context is used, and contexts passed on later calls are ignored.
 */
package com.belritra.scandium.util;

import android.content.Context;

/**
 * A component holder for dagger 2.
 */
public class UtilComponentHolder {
    private static UtilComponent component = null;

    public static UtilComponent getComponent(Context context) {
        if (component == null) {
            UtilModule module = new UtilModule(context);
            component = DaggerUtilComponent.builder().setModule(module).build();
        }
        return component;
    }
}
