/*
 * Drives the deferred request list: it owns the RecyclerView adapter, the current filter and row
 * limit, and a background HandlerThread that queries the bound worker. Refresh, filter changes,
 * load-more and service binding all go through requestUpdate, which posts an UPDATE_DATA message;
 * the background thread queries the requests and diffs them against the previous list, then hands
 * the counts, new list and diff to the main thread and waits until they are applied. load and
 * unload follow the fragment's start and stop, and destroy ends the background thread.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.databinding.ObservableInt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.view.View;

import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.deferred.DeferredRequest.RequestState;
import com.belritra.scandium.net.deferred.DeferredServiceBinder;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.network.ConnectionStateListener;
import com.belritra.scandium.ui.ServiceBinding;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.taskoverview.footer.RequestAdapter;
import com.belritra.scandium.ui.taskoverview.footer.RequestCardViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class RequestListPresenter implements SwipeRefreshLayout.OnRefreshListener, ConnectionStateListener,
        RequestCardViewModel.RequestCardListener, RequestAdapter.RequestSelectListener, RequestFilter.OnFilterChangedListener {

    @Inject
    ResourceProvider resourceProvider;

    @Inject
    ServiceBinding<DeferredServiceBinder> serviceBinding;

    @Inject
    BroadcastNetworkMonitor networkMonitor;

    /**
     * VISIBLE while the network monitor reports no connection, GONE otherwise.
     */
    public final ObservableInt connectionVisibility;

    private final RequestFilter filter;
    private final OnLoadingListener loadingListener;

    private final OnRequestClickListener clickListener;

    private final Handler handler;
    private final RequestListUpdater updater;
    private final RequestAdapter adapter;
    /**
     * Replaced by onFilterChanged and read on the updater thread when the query is built.
     */
    private RequestFilter.FilterState filterState;

    /**
     * Maximum number of rows requested; starts at 10 and grows by 10 with each load-more.
     */
    private int limit = 10;

    public RequestListPresenter(@NonNull UiComponent component, @NonNull RequestFilter filter,
                                @NonNull OnLoadingListener loadingListener,
                                @Nullable OnRequestClickListener clickListener) {
        this.filter = filter;
        this.loadingListener = loadingListener;
        this.clickListener = clickListener;
        this.connectionVisibility = new ObservableInt(View.GONE);

        // Must run before networkMonitor is used below, since injection is what fills that field.
        component.inject(this);

        // Main-thread handler that the updater uses to apply results to the adapter and
        // observables.
        handler = new Handler(Looper.getMainLooper());
        filterState = RequestFilter.FilterState.defaults();

        // The adapter must exist before the updater, whose constructor, as an inner class of this
        // presenter, passes its initial empty list to the adapter.
        adapter = new RequestAdapter(this, this);
        updater = new RequestListUpdater(new ArrayList<DeferredRequest>());

        networkMonitor.addListener(this);
        connectionVisibility.set(networkMonitor.isConnected() ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the useful data asynchronously and sets it thread-safe to the ObservableFields.
     */
    public void load() {
        serviceBinding.bind(DeferredHttpService.class, new ServiceBinding.ServiceBindingCallback<DeferredServiceBinder>() {
            @Override
            public void onServiceBound(DeferredServiceBinder binder) {
                // First update after each bind, so returning to the screen reloads the data.
                requestUpdate();
            }
        });

        networkMonitor.start();
    }

    private void requestUpdate() {
        loadingListener.setLoading(true);
        // Messages are handled one at a time on the updater thread, so overlapping refreshes queue
        // instead of running concurrently.
        updater.updateHandler.sendMessage(updater.updateHandler.obtainMessage(RequestListUpdater.UpdateHandler.UPDATE_DATA));
    }

    private List<DeferredRequest> queryRequests() {
        DeferredServiceBinder binder = serviceBinding.getBinder();

        List<DeferredRequest> requests;
        if (binder != null && binder.getWorker() != null) {

            // One placeholder per selected state; three states give "state in (?,?,?)". With
            // hideInternal, " AND belritraInternal == 0" is appended. No states and no hideInternal
            // leave the clause empty.
            String where = "";
            if (filterState != null && !filterState.states.isEmpty()) {
                where = "state in (?";
                for (int i = 1; i < filterState.states.size(); i++) {
                    where += ",?";
                }
                where += ")";
            }

            if (filterState != null && filterState.hideInternal) {
                if (!where.isEmpty()) {
                    where += " AND ";
                }
                where += "belritraInternal == 0";
            }

            // Argument values in the same order as the placeholders, using the enum names, e.g.
            // [PENDING, FAILED, INTERRUPTED] for the default filter.
            List<String> states = new ArrayList<>();
            for (RequestState req : filterState.states) {
                states.add(req.name());
            }

            // Always reads from offset 0 up to limit, so load-more re-queries the whole visible
            // range; after two load-more calls the limit is 30.
            requests = binder.getWorker().getRequests(where, states.toArray(new String[0]), limit, 0, null);
        } else {
            requests = new ArrayList<>();
        }
        return requests;
    }

    /**
     * One count query per RequestState value, with the state's name as the argument; with no bound
     * worker the map is empty and updateCounts treats missing entries as 0.
     */
    private Map<RequestState, Long> countByState() {
        Map<RequestState, Long> map = new HashMap<>();

        DeferredServiceBinder binder = serviceBinding.getBinder();
        if (binder != null && binder.getWorker() != null) {
            for (RequestState state : RequestState.values()) {
                map.put(state, binder.getWorker().getCount("state = ?", new String[]{state.name()}));
            }
        }

        return map;
    }

    /**
     * To be called when the Fragment lifecycle hits Fragment.onStop().
     * Unbinds the service and stops the network monitor.
     */
    public void unload() {
        // Each start binds again through load, so this pairs every load with one release.
        serviceBinding.unbind();
        networkMonitor.stop();
    }

    public void destroy() {
        // Stops the background looper; after this, requestUpdate messages are no longer handled.
        updater.quit();
    }

    public RequestAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRefresh() {
        requestUpdate();
    }

    @Override
    public void onFilterChanged(RequestFilter.FilterState filterState) {
        this.filterState = filterState;
        requestUpdate();
    }

    @Override
    public void onLoadMore() {
        // Each call widens the page by 10 rows and re-runs the full query.
        limit += 10;
        requestUpdate();
    }

    @Override
    public void onRequestSelected(DeferredRequest request) {
        if (clickListener != null) {
            clickListener.onRequestClicked(request.getId());
        }
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        connectionVisibility.set(connected ? View.GONE : View.VISIBLE);
    }

    public interface OnLoadingListener {
        void setLoading(boolean loading);
    }

    public interface OnRequestClickListener {
        void onRequestClicked(String requestId);
    }

    public class RequestListUpdater extends HandlerThread {

        public List<DeferredRequest> requests;
        public UpdateHandler updateHandler;

        public RequestListUpdater(List<DeferredRequest> requests) {
            // start must come before getLooper, which blocks until the new thread has prepared its
            // looper.
            super("RequestListUpdater");
            start();
            updateHandler = new UpdateHandler(getLooper());
            this.requests = requests;
            adapter.setRequests(requests);
        }

        private class UpdateHandler extends Handler {

            public static final int UPDATE_DATA = 1;

            public UpdateHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_DATA:
                        // Runs on the updater thread, so the query and the diff happen off the
                        // main thread.
                        final List<DeferredRequest> newRequests = queryRequests();
                        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RequestDiffCallback(requests, newRequests));
                        // Kept as the baseline for the next diff; it must match what the adapter
                        // shows when that diff is dispatched.
                        requests = newRequests;

                        final CountDownLatch latch = new CountDownLatch(1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // updateCounts runs inside this main-thread runnable, so its count
                                // queries also execute on the main thread.
                                updateCounts();

                                // Updating requests
                                adapter.setRequests(newRequests);
                                // The adapter gets the new list before the diff is dispatched, so
                                // the notified positions refer to the list it will bind from.
                                diff.dispatchUpdatesTo(adapter);

                                loadingListener.setLoading(false);

                                latch.countDown();
                            }
                        });

                        try {
                            // Blocks the updater thread until the main thread has applied this
                            // result, so a queued update cannot diff against a list the adapter
                            // has not yet received.
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

            private void updateCounts() {
                // Fill the counts
                Map<RequestState, Long> counts = countByState();

                Long countPending = counts.get(RequestState.PENDING);
                Long countInterrupted = counts.get(RequestState.INTERRUPTED);
                // The pending count in the header includes interrupted requests; 3 pending and 2
                // interrupted show as "5".
                countPending = (countPending != null ? countPending : 0) + (countInterrupted != null ? countInterrupted : 0);
                filter.pendingCount.set("" + countPending);

                Long countCompleted = counts.get(RequestState.COMPLETED);
                filter.completedCount.set("" + (countCompleted != null ? countCompleted : 0));

                Long countFailed = counts.get(RequestState.FAILED);
                filter.failedCount.set("" + (countFailed != null ? countFailed : 0));

                Long countCanceled = counts.get(RequestState.CANCELED);
                filter.canceledCount.set("" + (countCanceled != null ? countCanceled : 0));
            }

        }

    }

}
