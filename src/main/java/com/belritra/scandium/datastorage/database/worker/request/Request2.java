package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;

/**
 * Early abstraction over the possible requests to the DB.
 * It holds the instant in time at which it was created.
 */
public class Request2 {
    protected final DbService.ErrorCallback payload;
    private final long createdAt;

    public Request2(DbService.ErrorCallback callback) {
        // Captured once at construction, in milliseconds since the epoch; getCreatedAt always
        // returns this same value.
        this.createdAt = System.currentTimeMillis();
        this.payload = callback;
    }

    public long getCreatedAt() {
        return createdAt;
    }


    public DbService.ErrorCallback getPayload() {
        return payload;
    }
}
