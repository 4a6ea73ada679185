package com.belritra.scandium.net.deferred;

import com.belritra.scandium.services.managed.ServiceBinder;

/**
 * This service binder gives a bound client access to the worker of the deferred service.
 */
public class DeferredServiceBinder extends ServiceBinder {

    private final DeferredService service;

    public DeferredServiceBinder(DeferredService service) {
        super(service);
        this.service = service;
    }

    public DeferredWorker getWorker() {
        // Read on each call: null before the service has started or after onDestroy.
        return service.getWorker();
    }
}
