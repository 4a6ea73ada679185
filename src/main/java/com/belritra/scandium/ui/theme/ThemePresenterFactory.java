/*
 * Builds a new ThemePresenter for the dependency graph on every get call.
 */
package com.belritra.scandium.ui.theme;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemePresenterFactory implements Factory<com.belritra.scandium.ui.theme.ThemePresenter> {
    private final Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider;

    public ThemePresenterFactory(Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails at the first
        // get.
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public com.belritra.scandium.ui.theme.ThemePresenter get() {
        // The BelritraBootstrap is taken from the provider at each creation.
        return new ThemePresenter(sessionProvider.get());
    }

    /**
     * A static factory that wraps the given provider in a new instance of this factory.
     */
    public static Factory<com.belritra.scandium.ui.theme.ThemePresenter> create(Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider) {
        return new ThemePresenterFactory(sessionProvider);
    }
}
