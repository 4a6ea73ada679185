/*
 * Binder that hands in-process clients the ManagedService itself, so ManagedServiceConnection can
 * call it directly.
 */
package com.belritra.scandium.services.managed;

import android.os.Binder;

public class ServiceBinder extends Binder {
    private final ManagedService service;

    public ServiceBinder(ManagedService s) {
        service = s;
    }

    public ManagedService getManagedService() {
        return service;
    }
}
