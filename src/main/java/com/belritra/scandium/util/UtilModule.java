package com.belritra.scandium.util;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Provides the basic util dependencies from an application Context.
 */
@Module
public class UtilModule {

    private final Context context;

    /**
     * Creates an UtilModule from an application Context.
     *
     * @param context the application Context to extract all the dependencies from
     */
    public UtilModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    @Named("application")
    public Context provideApplicationContext() {
        // Returns the constructor's context unchanged. Cache and storage receive this same object
        // through the named binding.
        return context;
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    public ResourceProvider provideCache(@Named("application") Context context) {
        return new ResourceProvider(context);
    }

    @Provides
    @Singleton
    public ScreenMetrics provideStorage(@Named("application") Context context) {
        return new ScreenMetrics(context);
    }

}
