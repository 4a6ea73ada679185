/*
 * Holds the task layout's bindable state: it starts with progress visible, content gone and no
 * title.
 */
package com.belritra.scandium.ui.task;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.view.View;

/**
 * Observable view state bound to the task layout.
 */
public class ApiViewModel {
    public ObservableInt progressVisibility = new ObservableInt(View.VISIBLE);
    public ObservableInt contentVisibility = new ObservableInt(View.GONE);
    public ObservableField<String> title = new ObservableField<>();
}
