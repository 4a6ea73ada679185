/*
 * Dagger Factory that builds a new, unbound ServiceBinding from the given context provider on
 * every get(), with the binder type fixed by the caller's declared type.
 */
package com.belritra.scandium.ui;

import android.content.Context;
import android.os.IBinder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for a service binding.
 */
public final class ServiceBindingFactory<B extends IBinder> implements Factory<ServiceBinding<B>> {
    private final Provider<Context> contextProvider;

    public ServiceBindingFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public ServiceBinding<B> get() {
        // No caching, so each call returns a distinct binding.
        return new ServiceBinding<>(contextProvider.get());
    }

    public static <B extends IBinder> Factory<ServiceBinding<B>> create(Provider<Context> contextProvider) {
        return new ServiceBindingFactory<>(contextProvider);
    }
}
