/*
 * Fills the two injected fields of a ThemeColors from their providers. ThemeColors reaches it
 * through the application component in its own constructor. create is a static factory for this
 * injector.
 */
package com.belritra.scandium.ui.theme;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThemeColorsMembersInjector implements MembersInjector<com.belritra.scandium.ui.theme.ThemeColors> {
    private final Provider<com.belritra.scandium.logging.ResourceProvider> resourcesProvider;
    private final Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider;

    public ThemeColorsMembersInjector(Provider<com.belritra.scandium.logging.ResourceProvider> resourcesProvider, Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider) {
        // These asserts run only with assertions enabled; otherwise a null provider is stored and
        // fails later, at injection.
        assert resourcesProvider != null;
        this.resourcesProvider = resourcesProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void injectMembers(com.belritra.scandium.ui.theme.ThemeColors instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get on both providers; whether that returns a shared object depends
        // on how each provider is bound.
        instance.resources = resourcesProvider.get();
        instance.session = sessionProvider.get();
    }

    public static MembersInjector<com.belritra.scandium.ui.theme.ThemeColors> create(Provider<com.belritra.scandium.logging.ResourceProvider> resourcesProvider, Provider<com.belritra.scandium.auth.BelritraBootstrap> sessionProvider) {
        return new ThemeColorsMembersInjector(resourcesProvider, sessionProvider);
    }
}
