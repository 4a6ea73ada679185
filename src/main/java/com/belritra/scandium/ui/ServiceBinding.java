/*
 * Binds to an Android service through the given context and holds the binder the system hands
 * back. bind() opens at most one connection until unbind() clears it. The optional callback runs
 * each time that connection reports the service connected. bind, unbind and both connection
 * callbacks lock on this object.
 */
package com.belritra.scandium.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Wrapper for Android service binding.
 */
public class ServiceBinding<B extends IBinder> {
    private final Context context;

    /**
     * Non-null from bind() until unbind(); it is the guard that turns repeat bind() calls into
     * no-ops.
     */
    private ServiceConnection connection = null;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbind().
     */
    private B binder = null;

    public interface ServiceBindingCallback<B extends IBinder> {
        void onServiceBound(B binder);
    }


    @Inject
    public ServiceBinding(@Named("application") Context context) {
        this.context = context;
    }

    /**
     * A second call before unbind() is ignored, including its callback.
     */
    public synchronized void bind(
            @NonNull final Class serviceClass,
            @Nullable final ServiceBindingCallback<B> callback) {

        if (connection == null) {
            Intent intent = new Intent(context, serviceClass);

            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    synchronized (ServiceBinding.this) {
                        Logger.info("ServiceBinding", "Connected to service (" + serviceClass.getSimpleName() + ")");
                        // Unchecked cast, so the service's binder must actually be of type B.
                        binder = (B) service;

                        if (callback != null) {
                            callback.onServiceBound(binder);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (ServiceBinding.this) {
                        Logger.info("ServiceBinding", "Disconnected from service (" + serviceClass.getSimpleName() + ")");
                        // The connection is kept, so if the system reconnects the service,
                        // onServiceConnected sets the binder and calls the callback again.
                        binder = null;
                    }
                }
            };

            // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
            // through onServiceConnected, not from this call.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void unbind() {
        if (connection != null) {
            context.unbindService(connection);

            binder = null;
            connection = null;
        }
    }

    /**
     * Returns null until the service is connected, so callers must check before use.
     */
    public B getBinder() {
        return binder;
    }
}
