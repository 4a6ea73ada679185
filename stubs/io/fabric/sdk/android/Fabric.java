// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: keeps the kits it is given
// and logs them; it contacts no service.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** The first call sets the kits; later calls return the same instance. */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
                for (Kit kit : kits) {
                    Log.d(TAG, "Kit initialized: " + kit.getIdentifier());
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
