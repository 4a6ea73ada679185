/*
 * Dagger members injector that fills ConfigProvider's deviceInjector field from a Provider of
 * BelritraBootstrap; create is the factory, and injectMembers delegates to injectFields.
 */
package com.belritra.scandium.services.branding;

import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigInjector implements MembersInjector<ConfigProvider> {
    private final Provider<BelritraBootstrap> provider;

    public ConfigInjector(Provider<BelritraBootstrap> provider) {
        // The assert only runs when assertions are enabled, so without them a null provider is
        // accepted and fails later at get().
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public void injectMembers(ConfigProvider instance) {
        injectFields(instance);
    }

    public void injectFields(ConfigProvider instance){
        if (instance == null){
            // Rejects a null target explicitly with a message rather than failing on the field
            // write.
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Asks the provider on each injection, so the scoping of the binding decides whether
            // instances are shared.
            instance.deviceInjector = this.provider.get();
        }

    }

    public static MembersInjector<ConfigProvider> create(Provider<BelritraBootstrap> provider) {
        return new ConfigInjector(provider);
    }
}
