/*
 * Provides the service manager, crash reporter, event reporter and network monitor, each freshly
 * constructed on every request from the "application" context and the other bindings named in the
 * parameters; AppInfo comes from the included AppInfoModule.
 */
package com.belritra.scandium;

import android.content.Context;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.services.ScandiumServiceManager;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module(includes = AppInfoModule.class)
public class ServicesModule {

    /**
     * Needs the storage object, which CoreModule provides, so this binding resolves only in a
     * graph that also holds CoreModule, as ApplicationComponent does.
     */
    @Provides
    public ScandiumServiceManager provideScanServiceManager(@Named("application") Context context,
                                                    AppInfo appInfo,
                                                    BelritraBootstrap storage) {
        return new ScandiumServiceManager(context, appInfo, storage);
    }

    @Provides
    public CrashReporter provideCrashReporter(AppInfo appInfo) {
        return new CrashReporter(appInfo);
    }

    @Provides
    public EventReporter provideAnalytics(@Named("application") Context context,
                                          ResourceProvider networkConfig) {
        return new EventReporter(context, networkConfig);
    }

    @Provides
    public BroadcastNetworkMonitor provideTaskStore(@Named("application") Context context) {
        return new BroadcastNetworkMonitor(context);
    }

}
