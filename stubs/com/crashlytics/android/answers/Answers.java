// Stand-in for Answers (com.crashlytics.android.answers), which no registry serves: logs the
// events it is given; it sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    private static Answers instance;

    public Answers() {
        synchronized (Answers.class) {
            instance = this;
        }
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }

    /** The kit created last, or a new one when none was created. */
    public static Answers getInstance() {
        synchronized (Answers.class) {
            return instance != null ? instance : new Answers();
        }
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "Custom event: " + event);
    }
}
