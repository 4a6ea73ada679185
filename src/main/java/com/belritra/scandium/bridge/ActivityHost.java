/*
 * Declares four operations a host activity supplies: finishing, inflating a layout into an
 * optional parent, placing a fragment in a container, and setting action-bar visibility.
 */
package com.belritra.scandium.bridge;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public interface ActivityHost {

    void finish();

    View inflate(int layoutId, ViewGroup parent, boolean attachToRoot);

    void addFragment(@IdRes int containerId, Fragment fragment);

    void setActionBarVisibility(int action);
}
