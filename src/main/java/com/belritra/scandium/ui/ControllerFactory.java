/*
 * Builds a new LocalDevDialog on each get call. It pulls a context, AppInfo, BelritraBootstrap and
 * DevicePreferences from their providers and hands them to UiModule.provideController. The
 * providers are resolved again at every call, not cached. A null result from the module becomes a
 * NullPointerException.
 */
package com.belritra.scandium.ui;

import android.content.Context;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllerFactory implements Factory<LocalDevDialog> {
    private final UiModule module;
    private final Provider<Context> contextProvider;
    /**
     * Field names differ from the types they hold: serviceProvider supplies AppInfo,
     * dependencyProvider the bootstrap, and repositoryProvider the preferences.
     */
    private final Provider<AppInfo> serviceProvider;
    private final Provider<BelritraBootstrap> dependencyProvider;
    private final Provider<DevicePreferences> repositoryProvider;

    @Override
    public LocalDevDialog get() {
        return provide();
    }

    public ControllerFactory(UiModule module,
                             Provider<Context> contextProvider,
                             Provider<AppInfo> serviceProvider,
                             Provider<BelritraBootstrap> dependencyProvider,
                             Provider<DevicePreferences> repositoryProvider) {
        // Assertions run only when enabled in the JVM. Otherwise null providers are accepted here
        // and fail on the first provide call.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert dependencyProvider != null;
        this.dependencyProvider = dependencyProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    public LocalDevDialog provide() {
        // The order follows provideController's parameter list. The four types all differ, so a
        // swapped argument would not compile.
        LocalDevDialog controller = module.provideController(this.contextProvider.get(), this.serviceProvider.get(), this.dependencyProvider.get(), this.repositoryProvider.get());
        if (controller == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return controller;
    }

    /**
     * Static entry point equal to calling the constructor, returned as the Factory interface type.
     */
    public static Factory<LocalDevDialog> create(UiModule module,
                             Provider<Context> contextProvider,
                             Provider<AppInfo> serviceProvider,
                             Provider<BelritraBootstrap> dependencyProvider,
                             Provider<DevicePreferences> repositoryProvider) {
        return new ControllerFactory(module, contextProvider, serviceProvider, dependencyProvider, repositoryProvider);
    }
}
