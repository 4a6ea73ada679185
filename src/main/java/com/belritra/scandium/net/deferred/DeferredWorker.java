package com.belritra.scandium.net.deferred;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.belritra.error.ErrorInfo;
import com.belritra.logging.LogFilter;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.network.ConnectionStateListener;
import com.belritra.scandium.network.NetworkMonitor;
import com.belritra.scandium.net.Client;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.deferred.events.WorkerEvent;
import com.belritra.scandium.net.deferred.events.WorkerEventListener;
import com.belritra.scandium.net.deferred.events.payload.RequestStateChange;
import com.belritra.scandium.net.deferred.events.payload.WorkerStateChange;
import com.belritra.scandium.net.deferred.jobs.BaseJob;
import com.belritra.scandium.net.deferred.jobs.CancelJob;
import com.belritra.scandium.net.deferred.jobs.FindJob;
import com.belritra.scandium.net.deferred.jobs.ForgetJob;
import com.belritra.scandium.net.deferred.jobs.RequestJob;
import com.belritra.scandium.net.deferred.jobs.RetryJob;
import com.belritra.scandium.net.deferred.store.DatabaseConnection;
import com.belritra.scandium.net.deferred.store.RequestsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DeferredWorker
 * <p>
 * Background worker that relays requests to the network, keeps track of their states and broadcasts state changes.
 * Runs in its own thread.
 */
public class DeferredWorker extends HandlerThread implements ConnectionStateListener {

    private static final String TAG = "DeferredWorker";

    /**
     * The maximum number of requests the client runs at the same time.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 5;

    /**
     * The maximum number of requests queued in the client.
     */
    private static final int MAX_QUEUED_REQUESTS = 20;

    /**
     * The handler for scheduling processing of requests.
     */
    final private Handler handler;

    /**
     * The Context used to access resources.
     */
    final private Context appContext;

    /**
     * The monitor used for tracking network connectivity.
     */
    final private NetworkMonitor connectionManager;

    final private Set<LogFilter> logsRelays = new HashSet<>();

    /**
     * The DatabaseConnection used for interacting with the SQLite database.
     */
    final private DatabaseConnection databaseConnection;

    /**
     * The RequestsStore in charge of defining the SQL statements to interact with the `requests` table.
     */
    final private RequestsStore requestsStore;

    /**
     * The ids of the requests currently being executed.
     */
    final private Set<String> activeRequestIds;

    /**
     * Lists of event listeners organized by event type
     */
    final private Map<WorkerEvent, List<WorkerEventListener>> eventListeners;

    /**
     * Enum defining the possible states the DeferredWorker can be in.
     */
    public enum WorkerState {
        OFFLINE,
        IDLE,    // Becomes WORKING when requests start being executed
        WORKING
    }

    private enum LogAction {
        CREATED,
        CANCELLED,
        FORGOTTEN,
        RETRIED,
        AUTOMATICALLY_RETRIED,
        FAILED,
        SUCCEEDED
    }

    /**
     * The current worker state.
     */
    private WorkerState state = WorkerState.OFFLINE;

    private int pendingRequestCount = 0;

    /**
     * The underlying Client that runs requests on the network.
     */
    final private Client client;

    /**
     * The path where to store downloaded resources.
     */
    final private File resourcesDir;

    /**
     * The timestamp indicating when will the next scheduling time be.
     */
    private long startOfNextQueuedRequest = -1;

    /**
     * DeferredWorker constructor
     *
     * @param appContext               The application Context used to access resources.
     * @param client                   The client that is backing the worker.
     */
    protected DeferredWorker(Context appContext, Client client) {
        // The thread name carries the client class name, which is also handed to
        // DatabaseConnection, so each client class gets its own worker thread and its own
        // connection.
        super("DeferredWorker-" + client.getClass().getName());
        this.appContext = appContext;

        this.connectionManager = new BroadcastNetworkMonitor(appContext);
        this.databaseConnection = new DatabaseConnection(appContext, client.getClass().getName());
        this.requestsStore = new RequestsStore(this.databaseConnection, client);
        this.activeRequestIds = new HashSet<>();

        this.eventListeners = new HashMap<>();
        this.client = client;
        this.client.setMaxRequests(MAX_CONCURRENT_REQUESTS);
        this.resourcesDir = new File(appContext.getFilesDir(), "deferredResources");
        // start() must run before getLooper(), which waits for the started thread to create its
        // looper; the handler needs that looper.
        this.start();

        this.handler = new Handler(this.getLooper());
        // This task is posted before the first processing round that scheduleProcessing posts
        // below. A Handler runs posts in order, so the database is open and the state is set
        // before processPendingRequests first runs.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                DeferredWorker.this.databaseConnection.open();
                DeferredWorker.this.connectionManager.addListener(DeferredWorker.this);
                // If the network is down, the state stays OFFLINE until onConnectionStateChanged
                // reports a connection.
                DeferredWorker.this.state = DeferredWorker.this.connectionManager.isConnected() ? WorkerState.IDLE : WorkerState.OFFLINE;
                DeferredWorker.this.connectionManager.start();
            }
        });

        this.scheduleProcessing();
    }

    /**
     * Called by the worker service before this thread is destroyed.
     * <p>
     * Stops all the worker's activities and closes the database connection.
     */
    public void onDestroy() {
        // Drop pending callbacks
        this.handler.removeCallbacksAndMessages(null);
        // Place the processing code in Handler for thread safety
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // This task runs after the pending callbacks above were removed, so no queued
                // processing round can reach the closed database. Posts arriving after quit() are
                // not run.
                DeferredWorker.this.connectionManager.clearListeners();
                DeferredWorker.this.connectionManager.stop();
                DeferredWorker.this.databaseConnection.close();
                // Stop thread
                DeferredWorker.this.quit();
            }
        });
    }

    /**
     * Triggers a check for pending and scheduled requests and kicks-off processing as needed.
     * <p>
     * This method needs to be called shortly after a new pending request is created and shortly after a current
     * processing round finishes.
     */
    private void scheduleProcessing() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The return value is an absolute time in ms since epoch, or -1 to stop this loop.
                // If it is 10,000 ms ahead, the runnable reposts itself with a 10,000 ms delay and
                // logs "10 seconds". If that time has already passed, it reposts itself at once.
                long timeUntilNextScheduled = DeferredWorker.this.processPendingRequests();
                if (timeUntilNextScheduled >= 0) {
                    long interval = timeUntilNextScheduled - System.currentTimeMillis();
                    if (interval > 0) {
                        DeferredWorker.this.handler.postDelayed(this, interval);
                        Logger.info(TAG, "Scheduled requests - will start processing in " + (interval / 1000) + " seconds.");
                    } else {
                        DeferredWorker.this.handler.post(this);
                        Logger.info(TAG, "Immediately scheduled requests - started processing.");
                    }
                } else {
                    Logger.info(TAG, "No scheduled requests - stopped actively processing.");
                }
            }
        };

        // Place the processing code in the handler for thread safety
        this.handler.post(runnable);
    }

    /**
     * Finds pending requests and starts executing them if there's enough room in the runner queue.
     * <p>
     * May not finish executing because there are pending requests but there's still room to add requests. In that
     * case, the processing should continue later (the call times itself).
     *
     * @return The starting time of the next scheduled request. Can return -1 if there are no scheduled
     * new requests and none will be scheduled later.
     */
    private long processPendingRequests() {
        // Bail if not online
        if (this.state == WorkerState.OFFLINE) {
            // Both early returns give -1, which ends the self-rescheduling loop. It restarts only
            // through a later scheduleProcessing call, such as the one in onConnectionStateChanged
            // after leaving OFFLINE.
            Logger.error(TAG, "worker state offline");
            return -1;
        }

        // Bail if we officially don't have connectivity right now
        if (!this.connectionManager.isConnected()) {
            Logger.error(TAG, "network manager not connected");
            return -1;
        }

        int executedCount = 0;

        // We work on a transaction
        SQLiteDatabase database = this.databaseConnection.getDatabase();
        database.beginTransaction();
        // Prime the pending requests set
        List<DeferredRequest> pendingRequests = this.requestsStore.getPendingRequests();

        // This counts every pending row, including ones already active. reportStatus reads it to
        // decide whether another round is needed.
        this.pendingRequestCount = pendingRequests.size();

        for (DeferredRequest pendingRequest : pendingRequests) {
            // Bail if the request is already being taken care of (existing or skipped)
            if (this.activeRequestIds.contains(pendingRequest.getId())) {
                // A request stays in activeRequestIds until a handler records its outcome.
                // Skipping it here keeps it from being sent to the client twice.
                continue;
            }

            // Bail if the client has reached its capacity of queued requests.
            if (this.client.getQueuedRequests() >= MAX_QUEUED_REQUESTS) {
                // Stop once the client holds 20 queued requests. The rest wait for reportStatus to
                // start another round after a completion.
                break;
            }

            // Switch to working when the first request becomes active
            if (this.activeRequestIds.isEmpty() && this.state == WorkerState.IDLE) {
                // This only fires on the transition from IDLE. An OFFLINE worker never gets here
                // because of the early return.
                this.setState(WorkerState.WORKING);
            }

            // Remember the entry
            this.activeRequestIds.add(pendingRequest.getId());

            // Process the entry
            executedCount++;
            // Completion callbacks are posted to this handler, so their handlers run only after
            // this round and its transaction have finished.
            this.executeRequest(pendingRequest);

            // A retries count above zero marks a later attempt, which is logged as an automatic
            // retry.
            if (pendingRequest.getRetries() > 0)
                this.logRequestAction(LogAction.AUTOMATICALLY_RETRIED, pendingRequest);
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        // Fetch the next start date
        this.startOfNextQueuedRequest = this.requestsStore.getNextStartOfScheduledRequests();

        // Switch back to idle if there are no more active requests
        if (this.activeRequestIds.isEmpty()) {
            // The worker stays WORKING while any request id is active.
            if (this.state != DeferredWorker.WorkerState.IDLE)
                this.setState(DeferredWorker.WorkerState.IDLE);
        }

        // If we found requests we will re-execute later
        if (executedCount > 0) {
            // Requests started in this round lead back here through reportStatus when they finish,
            // so the timer loop stops instead of polling.
            return -1;
        }

        // There were no new requests to process or some existed but the queue reached its capacity
        return this.startOfNextQueuedRequest;
    }

    /**
     * Runs the given pending request's backing request
     *
     * @param request The pending request to be executed.
     */
    private void executeRequest(final DeferredRequest request) {
        // Every client callback is posted to the worker handler, so state, activeRequestIds and
        // the database are only touched on the worker thread.
        this.client.request(this.appContext, request.getRequest(), new RequestCallback() {
            @Override
            public void onSuccess(final Response response) {
                // A response whose status code matches the request's retry patterns is handled as
                // a failure with a DEFERRED_UNEXPECTED_STATUS_CODE error, not as a success.
                if (DeferredWorker.this.matchesRetryPattern(response, request.getRequest().getRetryStatusCodes())) {
                    DeferredWorker.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String info = String.format(Locale.US, "Response code `%d` matches retry pattern", response.getCode());
                            DeferredWorker.this.handleFailure(request, new ErrorInfo(ErrorInfo.ErrorCode.DEFERRED_UNEXPECTED_STATUS_CODE, info, true), response);
                        }
                    });
                } else {
                    DeferredWorker.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeferredWorker.this.handleSuccess(request, response);
                        }
                    });
                }
            }

            @Override
            public void onInterrupt(final Request interruptedRequest) {
                DeferredWorker.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeferredWorker.this.handleInterrupted(request);
                    }
                });
            }

            @Override
            public void onError(final ErrorInfo error) {
                DeferredWorker.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeferredWorker.this.handleFailure(request, error, null);
                    }
                });
            }
        });
    }

    /**
     * Returns if the given response status code matches any of the worker configured strings.
     *
     * @param response      The response being tested.
     * @param retryPatterns An array of response code match patterns
     * @return true if the status code matches, it returns false otherwise.
     */
    private boolean matchesRetryPattern(Response response, String[] retryPatterns) {
        // Null patterns match nothing. Each pattern is a regular expression in which * stands for
        // one digit, and it must match the whole code. "5**" matches 500 to 599, "5*" matches none
        // of them, and "404" matches only 404. Other regex characters keep their regex meaning.
        if (retryPatterns != null) {
            for (String pattern: retryPatterns) {
                // Support wildcards in the pattern
                pattern = pattern.replace("*", "\\d");

                // Compile the pattern
                Pattern compiledPattern = Pattern.compile(pattern);

                // Test the status code
                Matcher matcher = compiledPattern.matcher(String.valueOf(response.getCode()));
                if (matcher.matches()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Helper method for taking care of a successfully executed request
     *
     * @param request  The request being processed
     * @param response The response generated by the request
     */
    private void handleSuccess(DeferredRequest request, Response response) {
        // Accept all success responses, regardless of state
        if (this.state == WorkerState.OFFLINE) {
            // Unlike handleFailure, a success is recorded even while OFFLINE.
            Logger.warn(TAG, "Received correct response when worker was already offline, accepting anyway");
        }

        // We work on a transaction
        SQLiteDatabase database = this.databaseConnection.getDatabase();
        database.beginTransaction();
        // The store returns the updated record or null. On null, the in-memory request is used for
        // the id, the listeners and the log.
        DeferredRequest requestSnapshot = this.requestsStore.setRequestCompleted(request.getId(), response);
        if (requestSnapshot != null) {
            // A proper snapshot existed - use it
            request = requestSnapshot;
        }
        this.activeRequestIds.remove(request.getId());
        // notifyRequestChanged also wipes the request's resources when its state is COMPLETED.
        this.notifyRequestChanged(request);
        database.setTransactionSuccessful();
        database.endTransaction();

        this.logRequestAction(LogAction.SUCCEEDED, request);

        // Check for more jobs after processing the response
        this.reportStatus();
    }

    /**
     * Helper method for taking care of an interrupted request.
     *
     * @param request The interrupted request
     */
    private void handleInterrupted(DeferredRequest request) {
        // Accept all interrupted responses, regardless of state
        if (this.state == WorkerState.OFFLINE) {
            Logger.warn(TAG, "Received interrupted response when worker was already offline, accepting anyway");
        }

        // We work on a transaction
        SQLiteDatabase database = this.databaseConnection.getDatabase();
        database.beginTransaction();
        DeferredRequest requestSnapshot = this.requestsStore.setRequestInterrupted(request.getId());
        if (requestSnapshot != null) {
            // A proper snapshot existed - use it
            request = requestSnapshot;
        }
        this.activeRequestIds.remove(request.getId());
        this.notifyRequestChanged(request);
        database.setTransactionSuccessful();
        database.endTransaction();

        // Switch to offline mode
        this.setState(WorkerState.OFFLINE);

        // Wait a bit and try to put the worker back in IDLE state
        new Handler().postDelayed(new Runnable() {
            // new Handler() binds to the current thread's looper. This code runs from a
            // worker-handler post, so the check runs on the worker thread 2000 ms later. Going
            // back to IDLE here also starts a processing round.
            @Override
            public void run() {
                // If we are still offline but the network is connected
                if (DeferredWorker.this.state == WorkerState.OFFLINE
                        && DeferredWorker.this.connectionManager.isConnected()) {
                    DeferredWorker.this.setState(WorkerState.IDLE);
                    DeferredWorker.this.scheduleProcessing();
                }
            }
        }, 2000L);

        // Check for more jobs after processing the response
        this.reportStatus();
    }

    /**
     * Helper method for taking care of a request that failed to execute.
     *
     * @param request The request that failed
     * @param error   The error that occurred
     * @param response The response generated by the request, null if no response
     */
    private void handleFailure(DeferredRequest request, ErrorInfo error, Response response) {
        // While OFFLINE, a failure is not stored and no status report or new round follows, but the
        // request id leaves activeRequestIds so a later round can pick it up again.
        if (this.state == WorkerState.OFFLINE) {
            Logger.warn(TAG, "Ignoring failed response received when offline");
            this.activeRequestIds.remove(request.getId());
        } else {
            // We work on a transaction
            SQLiteDatabase database = this.databaseConnection.getDatabase();
            database.beginTransaction();
            DeferredRequest requestSnapshot = this.requestsStore.setRequestFailed(request.getId(), error, response);
            if (requestSnapshot != null) {
                // A proper snapshot existed - use it
                request = requestSnapshot;
            }
            this.activeRequestIds.remove(request.getId());
            this.notifyRequestChanged(request);
            database.setTransactionSuccessful();
            database.endTransaction();

            this.logRequestAction(LogAction.FAILED, request);

            // Check for more jobs after processing the response
            this.reportStatus();
        }
    }

    /**
     * Prints this worker's current status to the logs.
     * <p>
     * If there are too few requests queued it will trigger a new processing round (via scheduleProcessing()).
     */
    private void reportStatus() {
        Logger.debug(TAG, String.format(Locale.US,
                "Active %d, client active %d, client queued %d",
                this.activeRequestIds.size(),
                this.client.getActiveRequests(),
                this.client.getQueuedRequests()));

        // Another round starts only if the client has fewer than 20 queued requests and the last
        // round saw pending requests. pendingRequestCount is not refreshed until that round runs.
        if (this.client.getQueuedRequests() < MAX_QUEUED_REQUESTS && this.pendingRequestCount > 0) {
            scheduleProcessing();
        }
    }

    /**
     * @return The time (expressed in milliseconds since epoch) of the next scheduled time a new processing round will start.
     * Can return -1;
     */
    public long getStartOfNextQueuedRequest() {
        return this.startOfNextQueuedRequest;
    }

    /**
     * Method called for executing work items.
     *
     * @param job The job to be done by the worker
     */
    public void addJob(BaseJob job) {
        // This can be called from any thread, because each handler posts its work to the worker
        // thread. Unrecognised job types are ignored and get no callback.
        if (job instanceof RequestJob) {
            this.handleRequestJob((RequestJob) job);
        } else if (job instanceof FindJob) {
            this.handleFindJob((FindJob) job);
        } else if (job instanceof CancelJob) {
            this.handleCancelJob((CancelJob) job);
        } else if (job instanceof RetryJob) {
            this.handleRetryJob((RetryJob) job);
        } else if (job instanceof ForgetJob) {
            this.handleForgetJob((ForgetJob) job);
        }
    }

    /**
     * Adds an event listener.
     *
     * @param event    The type of event being listened to
     * @param listener The listener implementation object
     */
    synchronized public void addEventListener(WorkerEvent event, WorkerEventListener listener) {
        // Check if there are listeners for that type of event already
        List<WorkerEventListener> listeners = this.eventListeners.get(event);

        // These methods synchronize on this, the same lock setState and notifyRequestChanged hold
        // while iterating, so a list does not change mid-iteration.
        if (listeners == null) {
            // Start a new listener list for the event
            listeners = new ArrayList<>();
            this.eventListeners.put(event, listeners);
        }

        listeners.add(listener);
    }

    /**
     * Removes an event listener.
     *
     * @param event    The type of event that was being listened to
     * @param listener The previously registered listener implementation object
     */
    synchronized public void removeEventListener(WorkerEvent event, WorkerEventListener listener) {
        List<WorkerEventListener> listeners = this.eventListeners.get(event);

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes all event listeners
     */
    synchronized public void clearEventListeners() {
        this.eventListeners.clear();
    }

    @Override
    public void onConnectionStateChanged(final boolean connected) {
        // Queue on the worker thread for thread safety
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a switch from OFFLINE to connected starts a round. A connected report while
                // IDLE or WORKING changes nothing. A disconnect forces OFFLINE even with requests
                // in flight, and handleFailure then ignores their failures.
                if (connected) {
                    // Only do this if network stopped being available and got connected
                    if (DeferredWorker.this.state == WorkerState.OFFLINE) {
                        // Switch to idle
                        DeferredWorker.this.setState(WorkerState.IDLE);

                        // Trigger an immediate processing of requests
                        DeferredWorker.this.scheduleProcessing();
                    }
                } else {
                    // Switch to offline
                    DeferredWorker.this.setState(WorkerState.OFFLINE);
                }

            }
        });
    }

    /**
     * Listeners are called on the worker thread while this object's lock is held, before the field
     * changes. getWorkerState inside a listener still returns the old state, and the event carries
     * both states.
     */
    private void setState(WorkerState newState) {
        if (this.state != newState) {
            Logger.info(TAG, String.format(Locale.US, "State changed %s -> %s", this.state.name(), newState.name()));
            synchronized (DeferredWorker.this) {
                List<WorkerEventListener> listeners = this.eventListeners.get(WorkerEvent.WORKER_STATE_CHANGE);
                if (listeners != null) {
                    WorkerStateChange change = new WorkerStateChange(this.state, newState);
                    for (WorkerEventListener listener : listeners) {
                        listener.onEvent(change);
                    }
                }
            }

            this.state = newState;
        }
    }

    /**
     * A COMPLETED request's resources are wiped only after all listeners have seen the change.
     */
    private void notifyRequestChanged(DeferredRequest request) {
        synchronized (DeferredWorker.this) {
            List<WorkerEventListener> listeners = this.eventListeners.get(WorkerEvent.REQUEST_STATE_CHANGE);
            if (listeners != null) {
                RequestStateChange change = new RequestStateChange(request);
                for (WorkerEventListener listener : listeners) {
                    listener.onEvent(change);
                }
            }
        }

        // Wipe resources - this happens after notifying the listeners
        if (request.getState() == DeferredRequest.RequestState.COMPLETED) {
            request.getRequest().wipeResources(this.resourcesDir);
        }
    }

    /**
     * Called by addJob (when the request was of type RequestJob)
     * Takes care of responding to a request (enqueueing a new request), calling jobs success callback and kicking-off
     * any new processing request.
     *
     * @param job The incoming job to be processed
     */
    private void handleRequestJob(final RequestJob job) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Generate resources for the job
                job.getRequest().getRequest().persistResources(DeferredWorker.this.resourcesDir);
                // Resources are written before the row is stored. The caller's callback then gets
                // a DeferredResponse before the request has been sent. The real outcome arrives
                // only as REQUEST_STATE_CHANGE events.
                DeferredWorker.this.requestsStore.create(job.getRequest());
                // Notify success with a Deferred response.
                job.getCallback().onSuccess(new DeferredResponse(job.getRequest()));
                DeferredWorker.this.notifyRequestChanged(job.getRequest());
                // Try to pick up more items
                DeferredWorker.this.scheduleProcessing();

                DeferredWorker.this.logRequestAction(LogAction.CREATED, job.getRequest());
            }
        });
    }

    /**
     * Called by addJob(when request was FindJob)
     * Notifies the callback with the local requests matching the criteria.
     *
     * @param job The given find job
     */
    private void handleFindJob(final FindJob job) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Each message goes to one enabled relay if there is one, otherwise to the first
                // non-null relay, enabled or not.
                if(!DeferredWorker.this.pushLogToRelays("Start executing findRequest on Deferred Worker", true)) {
                    DeferredWorker.this.pushLogToRelays("Start executing findRequest on Deferred Worker", false);
                }
                // Unlike getRequests and getCount, find runs on the worker thread, in order with
                // the other jobs.
                job.getCallback().onSuccess(DeferredWorker.this.requestsStore.find(job.getQuery(), job.getLimit(), job.getSkip(), job.getOrderBy()));
                if(!DeferredWorker.this.pushLogToRelays("Executed findRequest on Deferred Worker", true)) {
                    DeferredWorker.this.pushLogToRelays("Executed findRequest on Deferred Worker", false);
                }
            }
        });
    }

    /**
     * Called from addJob(when request was CancelJob)
     * Takes care of cancelling already enqueued requests.
     *
     * @param job The given cancel job
     */
    private void handleCancelJob(final CancelJob job) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners hear about each cancelled request after the job callback. The round
                // scheduled afterwards re-reads the pending set.
                List<DeferredRequest> requests = DeferredWorker.this.requestsStore.cancel(job.getQuery());
                job.getCallback().onSuccess(requests);
                for (DeferredRequest request : requests)
                    DeferredWorker.this.notifyRequestChanged(request);
                DeferredWorker.this.scheduleProcessing();

                DeferredWorker.this.logRequestAction(LogAction.CANCELLED, requests.toArray(new DeferredRequest[0]));
            }
        });
    }

    /**
     * Called from addJob(when request was RetryJob)
     * Takes care of retrying failed requests.
     *
     * @param job The given retry job
     */
    private void handleRetryJob(final RetryJob job) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The round scheduled below re-reads the pending set after the retry is stored.
                List<DeferredRequest> requests = DeferredWorker.this.requestsStore.retry(job.getQuery());
                job.getCallback().onSuccess(requests);
                for (DeferredRequest request : requests)
                    DeferredWorker.this.notifyRequestChanged(request);
                DeferredWorker.this.scheduleProcessing();

                DeferredWorker.this.logRequestAction(LogAction.RETRIED, requests.toArray(new DeferredRequest[0]));
            }
        });
    }


    /**
     * Called from addJob(when request was ForgetJob)
     * Takes care of removing stored requests along with associated resources.
     *
     * @param job The given forget job
     */
    private void handleForgetJob(final ForgetJob job) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Forgotten requests produce no listener events. Their resources are wiped after
                // the callback, and the round queued here runs only once this task returns.
                List<DeferredRequest> requests = DeferredWorker.this.requestsStore.forget(job.getQuery());
                job.getCallback().onSuccess();
                DeferredWorker.this.scheduleProcessing();
                for (DeferredRequest request : requests)
                    request.getRequest().wipeResources(DeferredWorker.this.resourcesDir);
                DeferredWorker.this.logRequestAction(LogAction.FORGOTTEN, requests.toArray(new DeferredRequest[0]));
            }
        });
    }

    /**
     * Getter for the Worker's state
     *
     * @return the current state of the worker.
     */
    public DeferredWorker.WorkerState getWorkerState() {
        return this.state;
    }

    /**
     * Getter for a request with the specified ID
     *
     * @param requestId The ID of the request according to the DB
     * @return an object with all the information about the request, null if request does not exist.
     */
    public DeferredRequest getRequest(final String requestId) {
        // This runs on the calling thread, not through the handler, so it is not ordered against
        // queued jobs. getRequests and getCount behave the same way.
        return this.requestsStore.getRequest(requestId);
    }

    /**
     * Getter for requests with the specified selection, order, limit and skip.
     *
     * @param selection     A WHERE SQL clause
     * @param selectionArgs The WHERE clause arguments
     * @param limit         The maximum number of requests to be fetched
     * @param skip          The number of requests to skip in the response
     * @param orderBy       The fields to order the query by
     * @return a list of DeferredRequest that match the query
     */
    public List<DeferredRequest> getRequests(final String selection, final String[] selectionArgs, Integer limit, Integer skip, List<Map<String, String>> orderBy) {
        return this.requestsStore.getRequests(selection, selectionArgs, limit, skip, orderBy);
    }

    /**
     * Gets the number of existing deferred requests matching the given query.
     *
     * @param selection The query statement
     * @param selectionArgs The parameters to pass to the query statement.
     * @return The count of existing requests that fulfill the condition.
     */
    public long getCount(String selection, String[] selectionArgs) {
        return this.requestsStore.getCount(selection, selectionArgs);
    }

    /**
     * Adds a Logger filter to the worker
     *
     * @param loggersRelay a relay for log forwarding
     */
    public void addLogsRelay(LogFilter loggersRelay) {
        synchronized (this.logsRelays) {
            this.logsRelays.add(loggersRelay);
        }
    }

    /**
     * Removes a Logger filter from the worker
     *
     * @param loggersRelay a log forwarding relay to be removed from the worker
     */
    public void removeLogsRelay(LogFilter loggersRelay) {
        synchronized (this.logsRelays) {
            this.logsRelays.remove(loggersRelay);
        }
    }

    /**
     * One message is written per request, so an empty array logs nothing. A FAILED entry with an
     * error and a 503 response reads "Request <id> failed (error <type>, <info>, status code
     * 503)".
     */
    private void logRequestAction(LogAction action, DeferredRequest... requests) {
        for (DeferredRequest request : requests) {
            // Determine the log message
            String logMessage = "";

            switch (action) {
                case CREATED:
                    logMessage = "Request " + request.getId() + " created\n" + request.getRequest().getCurlRepresentation();
                    break;
                case CANCELLED:
                    logMessage = "Request " + request.getId() + " cancelled\n" + request.getRequest().getCurlRepresentation();
                    break;
                case FORGOTTEN:
                    logMessage = "Request " + request.getId() + " forgotten\n" + request.getRequest().getCurlRepresentation();
                    break;
                case RETRIED:
                    logMessage = "Request " + request.getId() + " retried\n" + request.getRequest().getCurlRepresentation();
                    break;
                case AUTOMATICALLY_RETRIED:
                    logMessage = "Request " + request.getId() + " automatically retried (attempt " + request.getRetries() + "/" + request.getRequest().getMaxRetries() + ")\n" + request.getRequest().getCurlRepresentation();
                    break;
                case FAILED:
                    logMessage = "Request " + request.getId() + " failed (";

                    // Annotate details for the failure if available
                    DeferredRequest.LastFail lastFail = request.getLastFail();

                    if (lastFail != null) {
                        if (lastFail.getNativeError()!= null) {
                            logMessage += "error " + lastFail.getNativeError().getType().name() + ", " + lastFail.getNativeError().getAdditionalInfo();
                        }

                        if (lastFail.getResponse() != null) {
                            logMessage += ", status code " + lastFail.getResponse().getCode();
                        }
                    }

                    logMessage += ")";
                    break;
                case SUCCEEDED:
                    logMessage = "Request " + request.getId() + " succeeded";
                    break;
            }

            // Push the message to an active relay
            if(!this.pushLogToRelays(logMessage, true)) {
                this.pushLogToRelays(logMessage, false);
            }
        }
    }

    /**
     * Stops at the first qualifying relay, so a message reaches at most one relay. Among several,
     * which one gets it follows HashSet iteration order. Returns false when none qualifies,
     * including when the set is empty.
     */
    private Boolean pushLogToRelays(String logMessage, boolean onlyActiveRelays) {
        synchronized (this.logsRelays) {
            for (LogFilter logRelay : this.logsRelays) {
                if (logRelay != null && (!onlyActiveRelays || logRelay.isEnabled())) {
                    logRelay.pushLog("LOG", logMessage);
                    return true;
                }
            }
        }
        return false;
    }
}
