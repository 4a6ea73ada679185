/*
 * Pairs a service class with an extras bundle and builds explicit intents for it. createIntent
 * attaches the bundle under EXTRA_BUNDLE, which ManagedService.handleIntent reads.
 */
package com.belritra.scandium.services.managed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ManagedServiceDescription {
    private static String TAG = "ManagedServiceDescription";
    private final Class<?> serviceClass;
    private final Bundle extras;

    public ManagedServiceDescription(Class<?> serviceClass) {
        this(serviceClass, new Bundle());
    }

    public ManagedServiceDescription(Class<?> service, Bundle extras) {
        this.serviceClass = service;
        this.extras = extras;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public Intent createIntent(Context context) {
        return createIntentOptionalExtras(context, true);
    }

    /**
     * With addExtras false the intent is bare; binding and stopping use that form.
     */
    public Intent createIntentOptionalExtras(Context context, boolean addExtras) {
        Intent intent = new Intent(context, serviceClass);
        if (addExtras) {
            intent.putExtra(EXTRA_BUNDLE, extras);
        }
        return intent;
    }

    protected static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
}
