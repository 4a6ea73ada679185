/*
 * Base for HTTP clients that talk to one server through a shared OkHttp client. Every request
 * passes an interceptor that sets User-Agent and Accept-Language from the Android context.
 * Subclasses build GET and POST requests against the base URL with the protected helpers and run
 * them on getHttpClient().
 */
package com.belritra.scandium.backend.base;

import android.content.Context;

import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.network.UserAgent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ApiClient {
    /**
     * Content type for JSON bodies passed to buildPostRequest; with charset=utf-8 in the type,
     * OkHttp encodes the string content as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;

    private final String baseUrl;

    private final Context context;

    protected ApiClient(final Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        // One client is built per ApiClient, and connecting, reading and writing each time out
        // after 20 seconds.
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(
                    new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // header() replaces any value the caller set, so these two headers
                            // always come from the context, even when a request already carries
                            // them.
                            Request newRequest = request.newBuilder()
                                    .header("User-Agent", UserAgent.buildUserAgent(context))
                                    .header("Accept-Language", UserAgent.getLocaleLanguage(context))
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    }
                )
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        if (Logger.isLoggable()) {
        }
    }

    // ##################
    // Getters
    // ##################

    /**
     * Property that holds the internal HTTP client
     * @return the HTTP client used for all requests
     */
    public OkHttpClient getHttpClient() {
        return this.httpClient;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // #################
    // Protected methods
    // #################

    /**
     * Builds a Request using GET protocol.
     * @param auth authentication header or null
     * @param etag etag header or null
     * @param path relative path to resource
     * @return built Request
     */
    protected Request buildGetRequest(String auth, String etag, String path){
        // Base URL and path are joined as plain strings, so exactly one side must hold the slash:
        // base "…/api" with path "/items" gives "…/api/items", while "items" would give
        // "…/apiitems".
        Request.Builder request = new Request.Builder()
            .url(getBaseUrl() + path);
        if(auth != null) request.header("Authorization", auth);
        // An ETag lets the server answer 304 Not Modified when the resource is unchanged.
        if(etag != null) request.header("If-None-Match", etag);
        // FORCE_NETWORK skips OkHttp's response cache, so every request reaches the server.
        request.cacheControl(CacheControl.FORCE_NETWORK);
        return request.build();
    }

    protected Request buildPostRequest(String auth, String path, MediaType contentType, String content){
        Request.Builder request = new Request.Builder()
            .url(getBaseUrl() + path);
        if(auth != null) request.header("Authorization", auth);
        // The body is sent as given; the caller must pass content that matches contentType, for
        // example JSON with the JSON constant.
        request.post(RequestBody.create(contentType, content));
        request.cacheControl(CacheControl.FORCE_NETWORK);
        return request.build();
    }
}
