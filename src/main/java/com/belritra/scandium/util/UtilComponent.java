package com.belritra.scandium.util;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Basic util dependencies: application Context, Gson, Cache and Storage.
 */
@Singleton
@Component(modules = UtilModule.class, dependencies = {})
public interface UtilComponent {

    /**
     * Return the application-scoped context object provided by the UtilModule.
     *
     * @return the application-scoped context object provided by the UtilModule
     */
    @Named("application") Context getApplicationContext();

    /**
     * Return the Gson instance defined by the UtilModule.
     *
     * @return the Gson instance defined by the UtilModule
     */
    Gson getGson();

    /**
     * Return the Cache object defined by the UtilModule.
     *
     * @return the Cache object defined by the UtilModule.
     */
    ResourceProvider getCache();

    /**
     * Return the Storage object defined by the UtilModule.
     *
     * @return the Storage object defined by the UtilModule.
     */
    ScreenMetrics getStorage();
}
