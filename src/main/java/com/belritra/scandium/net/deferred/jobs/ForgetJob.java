package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.deferred.OperationCallback;
import com.belritra.scandium.net.deferred.Query;

/**
 * Job that removes matched requests. It reports through an OperationCallback rather than a
 * QueryCallback.
 */
public class ForgetJob extends BaseJob {
    private final Query query;

    public ForgetJob(final Query query, final OperationCallback callback) {
        super(callback);
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    /**
     * Grants access to the {@link OperationCallback} in a typesafe way without forcing downcast.
     *
     * @return The {@link OperationCallback}.
     */
    @Override
    public OperationCallback getCallback() {
        // This cast cannot fail, because the only constructor accepts an OperationCallback and the
        // field is final.
        return (OperationCallback) callback;
    }
}
