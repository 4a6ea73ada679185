/*
 * Dagger factory that makes a ShakeMonitor on each get call by passing the context from its
 * provider to UiModule.provideApplicationHelper. A null result from the module becomes a
 * NullPointerException, so callers never receive null.
 */
package com.belritra.scandium.ui;

import android.content.Context;

import com.belritra.scandium.shake.ShakeMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationHelperFactory implements Factory<ShakeMonitor> {
    private final UiModule module;
    private final Provider<Context> contextProvider;


    @Override
    public ShakeMonitor get() {
        return provide();
    }

    public ApplicationHelperFactory(UiModule module,
                                    Provider<Context> contextProvider) {
        // These assertions run only when the JVM has assertions enabled. Otherwise a null argument
        // is stored and fails later, when provide calls it.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public ShakeMonitor provide() {
        ShakeMonitor shakeMonitor = module.provideApplicationHelper(this.contextProvider.get());
        if (shakeMonitor == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return shakeMonitor;
    }

    public static Factory<ShakeMonitor> create(UiModule module,
                             Provider<Context> contextProvider) {
        return new ApplicationHelperFactory(module, contextProvider);
    }
}
