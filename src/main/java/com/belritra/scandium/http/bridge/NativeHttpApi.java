/*
 * Exposes HTTP operations to a WebView's JavaScript through @JavascriptInterface methods, and
 * answers each call with a JsonArgument tagged with the success or error key the script supplied.
 * Immediate requests are posted to a private HandlerThread and run there through HttpClient.
 * Requests flagged deferred go to DeferredHttpClient, as do finding, cancelling, retrying and
 * forgetting queued requests by tag. Worker event listeners are kept in a map keyed by the
 * script's callback key, so they can be replaced or removed later. Lifecycle start, stop and
 * destroy are forwarded to the deferred client, and destroy also ends the handler thread.
 */
package com.belritra.scandium.http.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.logging.LogWriter;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.api.FindDeferredOptions;
import com.belritra.scandium.http.options.HttpOptions;
import com.belritra.scandium.deferred.response.DeferredRequestResponse;
import com.belritra.scandium.deferred.response.SuccessResponse;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.deferred.DeferredResponse;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.deferred.OperationCallback;
import com.belritra.scandium.net.deferred.QueryCallback;
import com.belritra.scandium.net.deferred.events.WorkerEvent;
import com.belritra.scandium.net.deferred.events.WorkerEventListener;
import com.belritra.scandium.net.deferred.events.payload.WorkerEventChange;
import com.belritra.scandium.net.http.HttpClient;
import com.belritra.scandium.net.http.HttpRequest;
import com.belritra.scandium.net.http.HttpResponse;
import com.belritra.scandium.net.http.deferred.DeferredHttpClient;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.network.NetworkMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeHttpApi extends BaseBridge implements Lifecycle {

    public static final String API_NAME_V2 = "Native_Net_Http";

    /**
     * Created along with the bridge, and its constructor starts the thread at once, so each bridge
     * owns a running thread until onDestroy quits it.
     */
    private final HttpHandlerThread handlerThread = new HttpHandlerThread();

    private final Context context;

    private final HttpClient httpClient;

    private final DeferredHttpClient deferredHttpClient;

    /**
     * Maps a script callback key to the listener registered under it, so a key holds at most one
     * listener.
     */
    private final Map<String, WorkerEventListener> listeners;

    public NativeHttpApi(Context context, BridgeHost host) {
        super(host);
        this.context = context;
        // Both clients come from overridable factory methods called inside the constructor, so an
        // override runs before any subclass fields are initialized.
        this.httpClient = createHttpClient(context);
        // The bridge itself is passed in as the LogWriter for the deferred client.
        this.deferredHttpClient = createDeferredHttpClient(context, this);
        this.listeners = new HashMap<>();
    }

    protected HttpClient createHttpClient(Context context) {
        return new HttpClient(context);
    }

    protected DeferredHttpClient createDeferredHttpClient(Context context, LogWriter logWriter) {
        return new DeferredHttpClient(context, logWriter);
    }

    @JavascriptInterface
    public void request(final String successKey, final String errorKey, final String rawOptions) {
        // In the parsed options, deferred is false and method is GET when the JSON omits them.
        final HttpOptions options = fromJson2(rawOptions, HttpOptions.class);
        pushLog("LOG", "Request to " + options.getUrl() + " is being pre-created ");
        // Files, params and headers arrive as empty maps when absent, while form data, timeouts
        // and retry settings may be null.
        final HttpRequest request = new HttpRequest.Builder()
                .setMethod(options.getMethod())
                .setUrl(options.getUrl())
                .setPayload(options.getPayload())
                .setBinaryFilePath(options.getBinaryFile())
                .setFilePaths(options.getFiles())
                .setParams(options.getParams())
                .setFormData(options.getFormData())
                .setHeaders(options.getHeaders())
                .setTimeout(options.getTimeout())
                .setConnectionTimeout(options.getConnectionTimeout())
                .setMaxRetries(options.getMaxRetries())
                .setRetryInterval(options.getRetryInterval())
                .setRetryStatusCodes(options.getRetryStatusCodes())
                .setTag(options.getTag())
                .build();

        pushLog("LOG", "Request to " + options.getUrl() + " is pre-created ");

        // One callback serves both paths and picks the shape of the reply from the deferred flag
        // together with the response's runtime class.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // Example: deferred=true with a DeferredResponse replies with the queued request,
                // and deferred=false with an HttpResponse replies with code, body and headers. Any
                // other pairing only logs a warning, so neither key gets a callback.
                if (options.isDeferred() && response instanceof DeferredResponse) {
                    DeferredRequestResponse result =
                            new DeferredRequestResponse(((DeferredResponse) response).getRequest());
                    sendCallback(new JsonArgument(successKey, result));
                } else if (!options.isDeferred() && response instanceof HttpResponse) {
                    SuccessResponse result = new SuccessResponse(
                            response.getCode(),
                            ((HttpResponse) response).getBody(),
                            ((HttpResponse) response).getHeaders()
                    );
                    sendCallback(new JsonArgument(successKey, result));
                } else {
                    Logger.warn(
                            "HttpApi",
                            "HTTP response does not match expected response class: " + response.getClass().getName()
                    );
                }
            }

            @Override
            public void onInterrupt(Request request) {
                // An interrupted request is reported under errorKey with the fixed code
                // HTTP_CONNECTION_INTERRUPTED.
                ErrorInfo error = new ErrorInfo(ErrorInfo.ErrorCode.HTTP_CONNECTION_INTERRUPTED);
                sendCallback(new JsonArgument(errorKey, error));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorKey, error));
            }
        };

        // Deferred requests go to the deferred client on the calling thread. Immediate ones are
        // posted to the handler thread, whose single looper runs them one after another in the
        // order they were posted.
        if (options.isDeferred()) {
            pushLog("LOG", "Request to " + options.getUrl() + " started ");
            deferredHttpClient.request(request, callback);
        } else {
            handlerThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    httpClient.request(context, request, callback);
                }
            });
        }
    }

    @JavascriptInterface
    @Deprecated
    public boolean isOnline() {
        // Answers synchronously as a return value instead of through a callback key.
        return NetworkMonitor.isNetworkConnected(context);
    }

    @JavascriptInterface
    public void getWorkerState(String successKey, String errorKey) {
        pushLog("LOG", "getWorkerState()");
        DeferredWorker.WorkerState state = deferredHttpClient.getWorkerState();
        // A null state is reported under errorKey with the text "Unknown state"; otherwise
        // successKey receives the name of the enum constant.
        if (state == null) {
            pushLog("LOG", "getWorkerState() resolved with Unknown state");
            sendCallback(new JsonArgument(errorKey, "Unknown state"));
        } else {
            pushLog("LOG", "getWorkerState() resolved with " + state.name());
            sendCallback(new JsonArgument(successKey, state.name()));
        }
    }

    @JavascriptInterface
    public void findDeferredRequests(String tag, String rawOptions, final String successKey,
                                     final String errorKey) {
        FindDeferredOptions options = fromJson2(rawOptions, FindDeferredOptions.class);
        pushLog("LOG", "findDeferredRequests()");
        // The tag is passed through unchanged, with limit, skip and order taken from the parsed
        // options, and the resulting list goes back under successKey.
        deferredHttpClient.find(tag, options.getLimit(), options.getSkip(), options.getOrderBy(), new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> result) {
                pushLog("LOG", "findDeferredRequests() resolved successfully");
                sendCallback(new JsonArgument(successKey, result));
            }

            @Override
            public void onError(ErrorInfo error) {
                pushLog("LOG", "findDeferredRequests() resolved with error");
                sendCallback(new JsonArgument(errorKey, error));
            }
        });
    }

    @JavascriptInterface
    public void cancelDeferredRequests(String tag, final String successKey, final String errorKey) {
        // Replies under successKey with the list the client returns for this tag, or under
        // errorKey with its error.
        deferredHttpClient.cancel(tag, new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> result) {
                sendCallback(new JsonArgument(successKey, result));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorKey, error));
            }
        });
    }

    @JavascriptInterface
    public void retryDeferredRequests(String tag, final String successKey, final String errorKey) {
        // Follows the same reply pattern as cancellation, but delegates to the client's retry for
        // the tag.
        deferredHttpClient.retry(tag, new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> result) {
                sendCallback(new JsonArgument(successKey, result));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorKey, error));
            }
        });
    }

    @JavascriptInterface
    public void forgetDeferredRequests(String tag, final String successKey, final String errorKey) {
        deferredHttpClient.forget(tag, new OperationCallback() {
            @Override
            public void onSuccess() {
                // Forgetting yields no data, so the success argument carries only the key.
                sendCallback(new JsonArgument(successKey));
            }

            @Override
            public void onError(ErrorInfo error) {
                sendCallback(new JsonArgument(errorKey, error));
            }
        });
    }

    @JavascriptInterface
    public void addDeferredRequestsListener(String eventType, final String key) {
        // An unknown event name resolves to null, and the call then does nothing and sends no
        // reply.
        WorkerEvent event = WorkerEvent.getEventByName(eventType);
        if (event != null) {
            WorkerEventListener listener = new WorkerEventListener() {
                @Override
                public void onEvent(WorkerEventChange payload) {
                    sendCallback(new JsonArgument(key, payload));
                }
            };

            // The new listener is attached before any earlier listener stored under the same key
            // is removed, so both are attached for a moment and re-registering a key replaces its
            // listener.
            deferredHttpClient.addEventListener(event, listener);
            WorkerEventListener previous = listeners.put(key, listener);
            if (previous != null) {
                deferredHttpClient.removeEventListener(event, previous);
            }
        }
    }

    @JavascriptInterface
    public void removeDeferredRequestsListeners(String eventType, String rawListenerKeys) {
        Gson gson = new Gson();
        // The keys arrive as a JSON array of strings, such as ["a","b"].
        String[] keys = gson.fromJson(rawListenerKeys, String[].class);
        WorkerEvent event = WorkerEvent.getEventByName(eventType);
        // With an unknown event nothing is removed. Keys with no stored listener are skipped, and
        // each listener that is removed is also dropped from the map.
        if (event != null) {
            for (String key : keys) {
                WorkerEventListener listener = listeners.get(key);
                if (listener != null) {
                    deferredHttpClient.removeEventListener(event, listener);
                    listeners.remove(key);
                }
            }
        }
    }

    @Override
    public void onStart() {
        deferredHttpClient.onStart();
    }

    @Override
    public void onResume() {
        // NO OP
    }

    @Override
    public void onPause() {
        // NO OP
    }

    @Override
    public void onStop() {
        deferredHttpClient.onStop();
    }

    @Override
    public void onDestroy() {
        // The deferred client is notified first. Then quit() ends the looper, so immediate
        // requests still queued on it never run.
        deferredHttpClient.onDestroy();
        handlerThread.quit();
    }

    /**
     * An inner class, so each thread instance is tied to its enclosing bridge.
     */
    public class HttpHandlerThread extends HandlerThread {

        protected final Handler handler;

        public HttpHandlerThread() {
            super("HttpHandlerThread");

            // start() must come first, because getLooper() returns null for a thread that has not
            // started and otherwise waits until the looper is ready.
            start();

            handler = new Handler(getLooper());
        }
    }
}
