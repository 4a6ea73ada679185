/*
 * Provides the device preferences and the bootstrap storage object, each constructed fresh from
 * the "application" context on every request, and pulls in ServicesModule's bindings alongside.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module(includes = ServicesModule.class)
public class CoreModule {

    @Provides
    public DevicePreferences provideSettingsStore(@Named("application") Context context) {
        return new DevicePreferences(context);
    }

    @Provides
    public BelritraBootstrap provideAppStorage(@Named("application") Context context) {
        return new BelritraBootstrap(context);
    }
}
