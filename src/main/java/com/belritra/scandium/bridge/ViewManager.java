/*
 * Declares adding, delayed resizing and removal of subviews that carry a flex weight and a TOP or
 * BOTTOM position. It also declares a web view replacement with its visibility, overlays, and
 * inflation of subview layouts.
 */
package com.belritra.scandium.bridge;

import android.view.View;

public interface ViewManager {

    boolean addSubview(View view, float flex, Position position);

    enum Position {
        UNDEFINED, TOP, BOTTOM
    }
    boolean resizeSubview(View view, float flex, Position oldPosition, Position newPosition, int delay);
    void removeSubview(final View view);

    void addWebViewReplacement(View root);

    void removeWebViewReplacement(final View view);

    void setWebViewReplacementVisibility(int visibility);

    boolean addOverlay(final View overlay);

    void removeOverlay(View overlay);

    View inflateSubview(int layoutResId);
}
