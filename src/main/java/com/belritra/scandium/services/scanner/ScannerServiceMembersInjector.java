/*
 * Dagger members injector for ScannerService: it first runs the HandlerThread supertype injector,
 * then sets the component field by calling the provider's get once for each injection.
 */
package com.belritra.scandium.services.scanner;

import android.os.HandlerThread;

import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ScannerServiceMembersInjector implements MembersInjector<ScannerService> {
    
    private final MembersInjector<HandlerThread> supertypeInjector;
    private final Provider<BelritraBootstrap> cameraProvider;

    public ScannerServiceMembersInjector(
            MembersInjector<HandlerThread> supertypeInjector, Provider<BelritraBootstrap> cameraProvider) {
        // These checks run only when Java assertions are enabled.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert cameraProvider != null;
        this.cameraProvider = cameraProvider;
    }

    @Override
    public void injectMembers(ScannerService instance) {
        // A null instance is rejected before any injection takes place.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        instance.component = cameraProvider.get();
    }

    /**
     * Static factory that only calls the constructor with the same two arguments.
     */
    public static MembersInjector<ScannerService> create(
            MembersInjector<HandlerThread> supertypeInjector, Provider<BelritraBootstrap> cameraProvider) {
        return new ScannerServiceMembersInjector(supertypeInjector, cameraProvider);
    }
}
