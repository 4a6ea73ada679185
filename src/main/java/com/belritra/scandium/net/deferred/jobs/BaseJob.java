/*
 * Common base for deferred jobs: it records its creation time in milliseconds and holds the error
 * callback, which subclasses narrow with a cast.
 */
package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.ErrorCallback;

public abstract class BaseJob {
    private final long created;
    protected final ErrorCallback callback;


    public BaseJob(final ErrorCallback callback) {
        created = System.currentTimeMillis();
        this.callback = callback;
    }

    public long getCreated() {
        return created;
    }

    public ErrorCallback getCallback() {
        return callback;
    }
}
