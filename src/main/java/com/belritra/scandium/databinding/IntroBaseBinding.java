/*
 * Base for welcome-screen bindings: it holds the title view supplied by the subclass constructor
 * and the protected viewModel field that subclasses set in setViewModel and read while binding.
 */
package com.belritra.scandium.databinding;

import android.view.View;

public abstract class IntroBaseBinding extends android.databinding.ViewDataBinding {
    // views
    public final com.belritra.scandium.ui.fonts.views.FontTextViewBold title;
    // variables
    protected com.belritra.scandium.ui.intro.IntroWelcomeViewModel viewModel;

    protected IntroBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.belritra.scandium.ui.fonts.views.FontTextViewBold title
        ) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
    }
    public abstract void setViewModel(com.belritra.scandium.ui.intro.IntroWelcomeViewModel viewModel);

}
