/*
 * Dagger module tied to one Activity. It exposes the activity as the "activity"-named Context and
 * builds a LocalDevDialog, a ShakeMonitor and an AppDialogs fresh on each request, since no method
 * is scoped. ShakeMonitor takes the "application"-named Context, which this module does not
 * provide, so it has to come from the component's dependencies.
 */
package com.belritra.scandium.ui;

import android.app.Activity;
import android.content.Context;

import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.shake.ShakeMonitor;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.common.LocalDevDialog;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class UiModule {
    /**
     * The single Activity this module serves: returned as the named context and passed directly to
     * AppDialogs.
     */
    private final Activity activity;

    public UiModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    @Named("activity")
    public Context provideActivityContext() {
        return this.activity;
    }

    @Provides
    public LocalDevDialog provideController(@Named("activity") Context context,
                                                    AppInfo appInfo,
                                                    BelritraBootstrap dependency,
                                                    DevicePreferences repository) {
        return new LocalDevDialog(context, appInfo, dependency, repository);
    }

    @Provides
    public ShakeMonitor provideApplicationHelper(@Named("application") Context context) {
        return new ShakeMonitor(context);
    }

    @Provides
    public AppDialogs provideViewService(BelritraBootstrap dependency,
                                         EventReporter eventReporter) {
        // Uses the activity field directly instead of a Context binding, so only the bootstrap and
        // reporter come from the graph.
        return new AppDialogs(this.activity, dependency, eventReporter);
    }
}
