/*
 * Runs FTP operations for JavaScript, routing each request either to an immediate FtpClient or to
 * a DeferredFtpClient that queues requests and can later find, cancel, retry or forget them by a
 * query string. Every result goes back through sendCallback to the success or error callback id
 * the caller supplied. Worker event listeners are kept in a map keyed by callback id so that later
 * calls can remove them. The host's lifecycle starts, stops and destroys the deferred client, and
 * onDestroy also closes the immediate client.
 */
package com.belritra.scandium.api.ftp;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.logging.LogWriter;
import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.api.FindDeferredOptions;
import com.belritra.scandium.ftp.options.FtpOptions;
import com.belritra.scandium.bridge.api.ftp.response.DeferredRequestResponse;
import com.belritra.scandium.bridge.api.ftp.response.SuccessResponse;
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
import com.belritra.scandium.net.ftp.FtpClient;
import com.belritra.scandium.net.ftp.FtpRequest;
import com.belritra.scandium.net.ftp.FtpResponse;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpClient;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtpBridge extends BaseBridge implements Lifecycle {
    public static final String API_NAME_V2 = "Native_Net_Ftp";

    private final FtpClient ftpClient;
    private final DeferredFtpClient deferredFtpClient;
    private final Context context;
    /**
     * Maps each JavaScript callback id to the listener registered for it with the deferred client;
     * the map holds at most one listener per id and does not record which event it was added for.
     */
    private final Map<String, WorkerEventListener> listeners;

    public FtpBridge(Context context, BridgeHost host) {
        super(host);
        this.context = context;
        this.ftpClient = createFtpClient(context);
        // The bridge itself is passed as the LogWriter, so the deferred client writes through this
        // bridge; both factories run inside the constructor, before any subclass fields are set.
        this.deferredFtpClient = createDeferredFtpClient(context, this);
        this.listeners = new HashMap<>();
    }

    protected FtpClient createFtpClient(Context context) {
        // The immediate client is given Context.getFilesDir(), the app's internal storage
        // directory.
        return new FtpClient(context.getFilesDir());
    }

    protected DeferredFtpClient createDeferredFtpClient(Context context, LogWriter writer) {
        return new DeferredFtpClient(context, writer);
    }

    /**
     * @param success callback for successful operation
     * @param error   callback for operation errors and interrupts
     * @param options options to be applied while executing operation
     */
    @SuppressWarnings("unchecked")
    @JavascriptInterface
    public void request(String success, final String error, String options) {
        // The options are parsed once, and the same object later decides which client runs the
        // request and which response class counts as success.
        final FtpOptions ftpOptions = fromJson2(options, FtpOptions.class);
        // Every parsed option is copied onto the request, including the retry settings and the
        // tag.
        FtpRequest request = new FtpRequest.Builder()
                .setType(ftpOptions.getType())
                .setUrl(ftpOptions.getUrl())
                .setPort(ftpOptions.getPort())
                .setUsername(ftpOptions.getUsername())
                .setPassword(ftpOptions.getPassword())
                .setServerLanguageCode(ftpOptions.getServerLanguageCode())
                .setFileType(ftpOptions.getFileType())
                .setRemoteFilePath(ftpOptions.getRemoteFilePath())
                .setLocalFilePath(ftpOptions.getLocalFilePath())
                .setNewFileName(ftpOptions.getNewFileName())
                .setDataTimeout(ftpOptions.getDataTimeout())
                .setSecure(ftpOptions.isSecure())
                .setMaxRetries(ftpOptions.getMaxRetries())
                .setRetryInterval(ftpOptions.getRetryInterval())
                .setRetryStatusCodes(ftpOptions.getRetryStatusCodes())
                .setTag(ftpOptions.getTag())
                .build();

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // For a deferred request, success means the request was accepted into the queue,
                // so the reply wraps the DeferredRequest rather than file results. For an
                // immediate request, the files from the FtpResponse are wrapped in
                // SuccessResponse. Any other combination only logs a warning, and neither callback
                // id fires.
                if (ftpOptions.isDeferred() && response instanceof DeferredResponse) {
                    DeferredRequestResponse deferredRequestResponse = new DeferredRequestResponse(
                            ((DeferredResponse) response).getRequest());
                    sendCallback(new JsonArgument(success, deferredRequestResponse));
                } else if (!ftpOptions.isDeferred() && response instanceof FtpResponse) {
                    SuccessResponse ftpSuccessResponse = new SuccessResponse(((FtpResponse) response).getFiles());
                    sendCallback(new JsonArgument(success, ftpSuccessResponse));
                } else {
                    String message = "FTP response does not match expected response class: " + response.getClass().getName();
                    Logger.warn("FtpApi", message);
                }
            }

            @Override
            public void onInterrupt(Request interruptedRequest) {
                // An interruption carries no ErrorInfo of its own, so it is reported with the
                // fixed FTP_CONNECTION_INTERRUPTED code.
                sendCallback(new JsonArgument(error, new ErrorInfo(ErrorInfo.ErrorCode.FTP_CONNECTION_INTERRUPTED)));
            }

            @Override
            public void onError(ErrorInfo e) {
                sendCallback(new JsonArgument(error, e));
            }
        };

        // The same callback serves both paths; its isDeferred checks must agree with this branch
        // for a success to reach JavaScript.
        if (ftpOptions.isDeferred()) {
            deferredFtpClient.request(request, callback);
        } else {
            ftpClient.request(context, request, callback);
        }
    }

    @JavascriptInterface
    public void getWorkerState(String success, String error) {
        // A null state is reported to the error id as the plain string Unknown state; otherwise
        // the enum constant's name goes to the success id.
        final DeferredWorker.WorkerState state = deferredFtpClient.getWorkerState();
        if (state == null) {
            sendCallback(new JsonArgument(error, "Unknown state"));
        } else {
            sendCallback(new JsonArgument(success, state.name()));
        }
    }

    @JavascriptInterface
    public void findDeferredRequests(String query, String findOptions, String success, final String error) {
        // Limit, skip and orderBy stay null when their keys are absent and are handed to find as
        // they are; the query string is not parsed here.
        final FindDeferredOptions options = fromJson2(findOptions, FindDeferredOptions.class);
        deferredFtpClient.find(query, options.getLimit(), options.getSkip(), options.getOrderBy(), new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> requests) {
                sendCallback(new JsonArgument(success, requests));
            }

            @Override
            public void onError(ErrorInfo e) {
                sendCallback(new JsonArgument(error, e));
            }
        });
    }

    @JavascriptInterface
    public void cancelDeferredRequests(String query, String success, final String error) {
        // On success, the list of requests reported by the deferred client is serialized to the
        // success id.
        deferredFtpClient.cancel(query, new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> requests) {
                sendCallback(new JsonArgument(success, requests));
            }

            @Override
            public void onError(ErrorInfo e) {
                sendCallback(new JsonArgument(error, e));
            }
        });
    }

    @JavascriptInterface
    public void retryDeferredRequests(String query, String success, final String error) {
        // Replies follow the same pattern as cancelDeferredRequests: the list the client returns
        // goes to success, and ErrorInfo goes to error.
        deferredFtpClient.retry(query, new QueryCallback() {
            @Override
            public void onSuccess(List<DeferredRequest> requests) {
                sendCallback(new JsonArgument(success, requests));
            }

            @Override
            public void onError(ErrorInfo e) {
                sendCallback(new JsonArgument(error, e));
            }
        });
    }

    @JavascriptInterface
    public void forgetDeferredRequests(String query, String success, final String error) {
        // Forgetting returns no data, so the success callback is sent with the id alone.
        deferredFtpClient.forget(query, new OperationCallback() {
            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(success));
            }

            @Override
            public void onError(ErrorInfo e) {
                sendCallback(new JsonArgument(error, e));
            }
        });
    }

    /**
     * Listeners are stored by callback id so that removeDeferredRequestsListeners can find them.
     * Adding with an id that is already stored replaces the map entry, and the earlier listener
     * is removed from the client for the event passed here.
     */
    @JavascriptInterface
    public void addDeferredRequestsListener(String event, final String callbackId) {
        Gson gson = new Gson();
        // An event name the WorkerEvent lookup does not know registers nothing and sends no reply.
        WorkerEvent e = WorkerEvent.getEventByName(event);
        if (e != null) {
            // Each change payload is sent to the callback id this listener was created for.
            WorkerEventListener listener = new WorkerEventListener() {
                @Override
                public void onEvent(WorkerEventChange change) {
                    sendCallback(new JsonArgument(callbackId, change));
                }
            };
            deferredFtpClient.addEventListener(e, listener);
            WorkerEventListener previous = listeners.put(callbackId, listener);
            if (previous != null) {
                deferredFtpClient.removeEventListener(e, previous);
            }
        }
    }

    @JavascriptInterface
    public void removeDeferredRequestsListeners(String event, String callbacks) {
        Gson gson = new Gson();
        // Ids are parsed before the event is looked up, so a malformed array fails even when the
        // event name is unknown.
        String[] ids = gson.fromJson(callbacks, String[].class);
        WorkerEvent e = WorkerEvent.getEventByName(event);
        if (e != null) {
            // Ids with no stored listener are skipped; for each known id, its listener is detached
            // from the client for this event and dropped from the map.
            for (String id : ids) {
                WorkerEventListener listener = listeners.get(id);
                if (listener != null) {
                    deferredFtpClient.removeEventListener(e, listener);
                    listeners.remove(id);
                }
            }
        }
    }


    @Override
    public void onStart() {
        // Starting and stopping are forwarded only to the deferred client; the immediate client
        // has no lifecycle hooks here.
        deferredFtpClient.onStart();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        deferredFtpClient.onStop();
    }

    @Override
    public void onDestroy() {
        // The deferred client is destroyed first, and then the immediate client is closed.
        deferredFtpClient.onDestroy();
        ftpClient.close();
    }
}
