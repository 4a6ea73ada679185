/*
 * Binds AppInfo by wrapping the context qualified "application"; each call builds a new instance.
 */
package com.belritra.scandium;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module(includes = ServicesModule.class)
public class AppInfoModule {

    @Provides
    public AppInfo provideAppInfo(@Named("application") Context context) {
        return new AppInfo(context);
    }
}
