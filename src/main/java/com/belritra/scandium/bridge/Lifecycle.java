/*
 * Declares five lifecycle hooks, from start through destroy, with no return values.
 */
package com.belritra.scandium.bridge;

public interface Lifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
