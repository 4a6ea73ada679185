package com.belritra.scandium.net;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The client class is a generic client class. Its concrete subclasses
 * are able to handle requests to a specific endpoint.
 */
public abstract class Client<R extends Request, S extends Response> {

    private Gson gson;
    private int maxRequests = 0;
    private Class<R> requestClass;
    private Class<S> responseClass;

    public Client(Class<R> requestClass, Class<S> responseClass) {

        this.requestClass = requestClass;
        this.responseClass = responseClass;
        this.gson = new Gson();

    }

    /**
     * Sets a maximum limit for the number of requests handled concurrently.
     *
     * @param maxRequests number of maximum requests handled concurrently.
     */
    public void setMaxRequests(int maxRequests) {

        this.maxRequests = maxRequests;

    }

    /**
     * Gson parses into the request class given to the constructor, since generic types are erased
     * at run time; null or empty input yields null.
     */
    public R createRequest(String serializedRequest) {

        return gson.fromJson(serializedRequest, requestClass);

    }

    /**
     * Same as createRequest, using the response class; null or empty input yields null.
     */
    public S createResponse(String serializedResponse) {

        return gson.fromJson(serializedResponse, responseClass);

    }

    public abstract void request(Context context, R request, RequestCallback callback);

    public abstract int getActiveRequests();

    public abstract int getQueuedRequests();

}
