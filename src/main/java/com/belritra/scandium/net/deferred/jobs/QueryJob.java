package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.deferred.Query;
import com.belritra.scandium.net.deferred.QueryCallback;

/**
 * Base for jobs driven by a Query.
 */
public abstract class QueryJob extends BaseJob {
    private final Query query;

    public QueryJob(final Query query, final QueryCallback callback) {
        super(callback);
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    /**
     * Grants access to the {@link QueryCallback} in a typesafe way without forcing downcast.
     *
     * @return The {@link QueryCallback}.
     */
    @Override
    public QueryCallback getCallback() {
        // This cast cannot fail, because the constructor accepts only a QueryCallback.
        return (QueryCallback) callback;
    }
}
