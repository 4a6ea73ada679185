/*
 * Sends HTTP requests on one shared OkHttp client and turns each outcome into a success or an
 * error for a RequestCallback. request() wraps the HttpRequest in an HttpClientRequest, which
 * copies the shared client with per-request timeouts and TLS settings, enqueues the call and
 * reports back through the callback built by createCallback. That callback maps failures to error
 * codes and re-sends the request when a TLS handshake fails after a client certificate was
 * offered. It also follows a 307 or 308 redirect and reads the body into an HttpResponse. The
 * dispatcher methods limit and report concurrency across all calls, because OkHttp copies made
 * with newBuilder share the same dispatcher.
 */
package com.belritra.scandium.net.http;

import android.content.Context;
import android.util.Log;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.network.UserAgent;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient extends Client<HttpRequest, HttpResponse> {

    /**
     * Built once per HttpClient; HttpClientRequest.execute derives a customized copy for each
     * call, so the interceptor and the 15-second defaults apply unless a request sets its own
     * timeouts.
     */
    private final OkHttpClient client;

    public HttpClient(final Context context) {
        super(HttpRequest.class, HttpResponse.class);

        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // Runs on every call after the request's own headers are set, and header()
                        // replaces existing values, so a User-Agent or Accept-Language given in
                        // HttpRequest headers is overwritten.
                        Request request = original.newBuilder()
                                .header("User-Agent", UserAgent.buildUserAgent(context))
                                .header("Accept-Language", UserAgent.getLocaleLanguage(context))
                                .build();

                        return chain.proceed(request);
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void setMaxRequests(int maxRequests) {
        // Calls beyond this limit wait in the dispatcher queue counted by getQueuedRequests.
        client.dispatcher().setMaxRequests(maxRequests);
    }

    @Override
    public int getQueuedRequests() {
        return client.dispatcher().queuedCallsCount();
    }

    @Override
    public int getActiveRequests() {
        return client.dispatcher().runningCallsCount();
    }

    @Override
    public void request(final Context context, final HttpRequest request, final RequestCallback callback) {
        // Create the request object and run it
        HttpClientRequest rawRequest = new HttpClientRequest(
                context,
                request,
                createCallback(context, request, callback, true));
        // Passing true above lets this call follow one 307 or 308 redirect.
        rawRequest.execute(client);
    }

    /**
     * Create the callback object.
     *
     * @param context   the context
     * @param request   the request related to the callback
     * @param delegate  the delegate that will be notified about the result of the request
     * @param redirect  whether the url should try to redirect if needed
     * @return the created callback
     */
    private HttpClientRequest.HttpClientRequestCallback createCallback(final Context context, final HttpRequest request, final RequestCallback delegate, final boolean redirect) {
        // Maps each HttpClientRequest event to the delegate; the redirect flag decides whether a
        // 307 or 308 is followed or passed on as an ordinary response.
        return new HttpClientRequest.HttpClientRequestCallback() {

            @Override
            public void onInvalidUrl(Exception e) {
                delegate.onError(new ErrorInfo(ErrorInfo.ErrorCode.HTTP_INVALID_URL, e.getMessage(), true));
            }

            @Override
            public void onMissingFile(String path) {
                delegate.onError(new ErrorInfo(ErrorInfo.ErrorCode.HTTP_FILE_MISSING, path));
            }

            @Override
            public boolean onSslFailure() {
                Log.i("HttpClient", "Retry request asking for a new client certificate");
                // Calls request() again with the same HttpRequest, so the retry gets a new
                // HttpClientRequest and key manager, and redirects are allowed again.
                // HttpClientRequest has already dropped a cached alias before calling this, so
                // certificate selection starts over. Returning true tells HttpClientRequest not to
                // report the failure.
                HttpClient.this.request(context, request, delegate);
                return true;
            }

            @Override
            public void onFailure(Call call, IOException e, long startTime) {
                ErrorInfo.ErrorCode errorCode = ErrorInfo.ErrorCode.UNKNOWN;
                if (e != null && e instanceof SocketTimeoutException) {
                    errorCode = ErrorInfo.ErrorCode.HTTP_TIMEOUT;
                } else if (e != null && e.getMessage() != null) {
                    // Matching is on the lower-cased message: "Failed to connect to host after
                    // 15000ms" contains "failed to connect" and " after " and maps to
                    // HTTP_TIMEOUT, the same text without " after " maps to HTTP_UNREACHABLE, and
                    // any other message stays UNKNOWN.
                    String lowercaseMessage = e.getMessage().toLowerCase(Locale.US);

                    if (lowercaseMessage.contains("failure in ssl library")) {
                        errorCode = ErrorInfo.ErrorCode.HTTP_SSL_FAILURE;
                    } else if (lowercaseMessage.contains("unable to resolve host")) {
                        // Lets the caller tell a device with no connection apart from a host name
                        // that does not resolve.
                        if (!BroadcastNetworkMonitor.isNetworkConnected(context)) {
                            errorCode = ErrorInfo.ErrorCode.NO_NETWORK;
                        } else {
                            errorCode = ErrorInfo.ErrorCode.HTTP_UNABLE_TO_RESOLVE_HOST;
                        }
                    } else if (lowercaseMessage.contains("failed to connect")) {
                        if (lowercaseMessage.contains(" after ")) {
                            errorCode = ErrorInfo.ErrorCode.HTTP_TIMEOUT;
                        } else {
                            errorCode = ErrorInfo.ErrorCode.HTTP_UNREACHABLE;
                        }
                    }
                }

                // A null exception yields an empty message; the delegate is notified before the
                // duration is logged.
                delegate.onError(new ErrorInfo(errorCode, (e != null) ? e.getMessage() : "", true));

                Log.w("HttpClient", String.format(Locale.US, "Request failed after %dms with exception: %s %s",
                        System.currentTimeMillis() - startTime,
                        e.getClass().getSimpleName(),
                        e.getMessage()));
            }

            @Override
            public boolean on30xRedirect(String newUrl) {
                if (redirect) {
                    // Builds the follow-up from the original HttpRequest, sent to the new URL. The
                    // callback it gets refuses any further redirect.
                    HttpRequest redirected = new HttpRequest.Builder()
                            .setMethod(request.getMethod()).setUrl(newUrl).setPayload(request.getPayload())
                            .setBinaryFilePath(request.getBinaryFilePath()).setFilePaths(request.getFilePaths())
                            .setFormData(request.getFormData()).setHeaders(request.getHeaders())
                            .setTimeout(request.getTimeout()).setConnectionTimeout(request.getConnectionTimeout())
                            .build();
                    // Query params, retry settings and tag of the original are not copied to the
                    // follow-up, and newUrl is used exactly as the Location header gave it.
                    HttpClientRequest rawRequest = new HttpClientRequest(
                            context,
                            redirected,
                            createCallback(context, redirected, delegate, false));
                    rawRequest.execute(client);
                    // Returning true makes HttpClientRequest close this response and skip
                    // onResponse, so the delegate hears only from the follow-up.
                    return true;
                }
                // With false, HttpClientRequest hands the 307 or 308 response itself to
                // onResponse.
                return false;
            }

            @Override
            public void onResponse(Call call, Response okResponse, long startTime) {

                Map<String, String> headers = new HashMap<>();
                // For a header sent several times, header(name) yields only the last value, so the
                // map keeps one value per name.
                for (String headerName : okResponse.headers().names()) {
                    headers.put(headerName, okResponse.header(headerName));
                }

                // Reading the body may fail
                try {
                    // body().string() reads the whole body into memory before onSuccess, so a read
                    // error reaches the delegate only as onError and never as a partial response.
                    HttpResponse response = new HttpResponse(
                            okResponse.code(),
                            okResponse.body().string(),
                            headers);
                    delegate.onSuccess(response);

                    Log.i("HttpClient", String.format(Locale.US, "Request finished after %dms with status: %d, protocol: %s",
                            System.currentTimeMillis() - startTime,
                            okResponse.code(),
                            okResponse.protocol()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Uses the same error classification as network failures, with the original
                    // start time, so the logged duration includes the failed read.
                    onFailure(call, e, startTime);
                }
            }
        };
    }
}
