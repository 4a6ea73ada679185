// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: keeps the custom
// keys it is given and logs them; it reports nothing.
package com.crashlytics.android;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
        Log.d(TAG, key + " = " + value);
    }

    /** The custom keys set so far. */
    public static Map<String, String> getKeys() {
        synchronized (KEYS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(KEYS));
        }
    }
}
