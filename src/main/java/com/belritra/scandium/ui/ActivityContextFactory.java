/*
 * Supplies the activity Context to Dagger by asking UiModule.provideActivityContext on each call,
 * with get and provide doing the same, and turns a null from the module into a
 * NullPointerException instead of handing it on.
 */
package com.belritra.scandium.ui;

import android.content.Context;

import dagger.internal.Factory;

public final class ActivityContextFactory implements Factory<Context> {
    private final UiModule module;

    @Override
    public Context get() {
        return provide();
    }

    public ActivityContextFactory(UiModule module) {
        assert module != null;
        this.module = module;
    }

    public Context provide() {
        Context context = module.provideActivityContext();
        if (context == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return context;
    }

    public static Factory<Context> create(UiModule module) {
        return new ActivityContextFactory(module);
    }
}
