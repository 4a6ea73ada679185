/*
 * Fills FileSystemBridge's injected members: the BaseBridge members through the base injector,
 * then gson from its provider.
 */
package com.belritra.scandium.filesystem;

import com.google.gson.Gson;
import com.belritra.scandium.bridge.BaseBridge;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileSystemBridgeInjector implements MembersInjector<FileSystemBridge> {

    private final MembersInjector<BaseBridge> baseInjector;
    private final Provider<Gson> gsonProvider;

    public FileSystemBridgeInjector(MembersInjector<BaseBridge> baseInjector, Provider<Gson> gsonProvider) {
        // These asserts only run when assertions are enabled, so in normal runs a null argument is
        // stored without error.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public void injectMembers(FileSystemBridge instance) {
        // A null instance fails fast instead of reaching either injector.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            baseInjector.injectMembers(instance);
            // Runs after the base injection and asks the provider anew on each call.
            instance.gson = gsonProvider.get();
        }
    }

    public static MembersInjector<FileSystemBridge> create(MembersInjector<BaseBridge> baseInjector, Provider<Gson> gsonProvider) {
        return new FileSystemBridgeInjector(baseInjector, gsonProvider);
    }
}
