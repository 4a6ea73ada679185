/*
 * Factory that creates a new AppDialogs on each get by passing the bootstrap and EventReporter
 * from its providers into UiModule.provideViewService. The module adds its own activity, and a
 * null result becomes a NullPointerException.
 */
package com.belritra.scandium.ui;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.AppDialogs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ViewServiceFactory implements Factory<AppDialogs> {
    private final UiModule module;
    private final Provider<BelritraBootstrap> dependencyProvider;
    /**
     * This provider supplies the EventReporter, not a Context.
     */
    private final Provider<EventReporter> contextProvider;

    @Override
    public AppDialogs get() {
        return provide();
    }

    public ViewServiceFactory(UiModule module,
                           Provider<BelritraBootstrap> dependencyProvider,
                           Provider<EventReporter> contextProvider) {
        // Assertions run only when enabled in the JVM. Otherwise null arguments surface later as
        // failures in provide.
        assert module != null;
        this.module = module;
        assert dependencyProvider != null;
        this.dependencyProvider = dependencyProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public AppDialogs provide() {
        // The bootstrap comes first and the reporter second, matching provideViewService's
        // parameters.
        AppDialogs appDialogs = module.provideViewService(dependencyProvider.get(), contextProvider.get());
        if (appDialogs == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return appDialogs;
    }

    public static Factory<AppDialogs> create(UiModule module,
                                          Provider<BelritraBootstrap> dependencyProvider,
                                          Provider<EventReporter> contextProvider) {
        return new ViewServiceFactory(module, dependencyProvider, contextProvider);
    }
}
