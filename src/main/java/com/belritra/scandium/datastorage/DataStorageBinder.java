/*
 * Hands clients bound to the storage service a handle that forwards worker lookup and listener
 * registration to the service instance it was built with, so a bound client reaches the live
 * worker and event log through that one service.
 */
package com.belritra.scandium.datastorage;

import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;
import com.belritra.scandium.services.managed.ServiceBinder;

public class DataStorageBinder extends ServiceBinder {
    private final DataStorageService service;

    public DataStorageBinder(DataStorageService service) {
        super(service);
        this.service = service;
    }

    public ReplicationWorker getWorker() {
        return this.service.getWorker();
    }

    public void addListener(DataStorageService.Listener listener) {
        this.service.addListener(listener);
    }

    public void removeListener(DataStorageService.Listener listener) {
        this.service.removeListener(listener);
    }
}
