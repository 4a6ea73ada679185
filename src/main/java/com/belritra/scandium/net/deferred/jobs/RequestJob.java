package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.deferred.DeferredRequest;

/**
 * Job carrying one deferred request, reported through a RequestCallback.
 */
public class RequestJob extends BaseJob {
    private final DeferredRequest request;

    public RequestJob(final DeferredRequest request, final RequestCallback callback) {
        super(callback);
        this.request = request;
    }

    public DeferredRequest getRequest() {
        return request;
    }

    /**
     * Grants access to the {@link RequestCallback} in a typesafe way without forcing downcast.
     *
     * @return The {@link RequestCallback}.
     */
    @Override
    public RequestCallback getCallback() {
        // This cast cannot fail, because the constructor accepts only a RequestCallback.
        return (RequestCallback) callback;
    }
}
