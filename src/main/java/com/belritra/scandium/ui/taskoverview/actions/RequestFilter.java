/*
 * Backs the filter header of the request list: each toggle flips one observable selection flag and
 * immediately sends the listener a new FilterState built from all flags. The pending toggle covers
 * both PENDING and INTERRUPTED, and the count fields are strings written by the presenter, not by
 * this class.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import com.belritra.scandium.net.deferred.DeferredRequest.RequestState;

import java.util.ArrayList;
import java.util.List;

public class RequestFilter {

    public interface OnFilterChangedListener {
        void onFilterChanged(FilterState filterState);
    }

    /**
     * Snapshot of the selection handed to listeners; the order of states follows the order in
     * which notifyListener checks the flags, and the presenter binds them to query placeholders in
     * that order.
     */
    public static class FilterState {

        public final List<RequestState> states;
        public final boolean hideInternal;

        private FilterState(List<RequestState> states, boolean hideInternal) {
            this.states = states;
            this.hideInternal = hideInternal;
        }

        /**
         * Matches the constructor's initial flags (pending and failed on, completed and canceled
         * off, internal requests shown), so the presenter's first query agrees with the header
         * before any toggle.
         */
        public static FilterState defaults() {
            List<RequestState> states = new ArrayList<>();
            states.add(RequestState.PENDING);
            states.add(RequestState.FAILED);
            states.add(RequestState.INTERRUPTED);
            return new FilterState(states, false);
        }

    }

    public final ObservableField<String> pendingCount;
    public final ObservableBoolean pendingSelected;
    public final ObservableField<String> completedCount;
    public final ObservableBoolean completedSelected;
    public final ObservableField<String> failedCount;
    public final ObservableBoolean failedSelected;
    public final ObservableField<String> canceledCount;
    public final ObservableBoolean canceledSelected;
    public final ObservableBoolean hideInternal;

    private final OnFilterChangedListener listener;

    /**
     * The listener is called synchronously on every toggle, on the caller's thread.
     */
    public RequestFilter(@NonNull OnFilterChangedListener listener) {
        this.pendingCount = new ObservableField<>();
        this.pendingSelected = new ObservableBoolean(true);
        this.completedCount = new ObservableField<>();
        this.completedSelected = new ObservableBoolean(false);
        this.failedCount = new ObservableField<>();
        this.failedSelected = new ObservableBoolean(true);
        this.canceledCount = new ObservableField<>();
        this.canceledSelected = new ObservableBoolean(false);
        this.hideInternal = new ObservableBoolean(false);
        this.listener = listener;
    }

    public void togglePending() {
        pendingSelected.set(!pendingSelected.get());
        notifyListener();
    }

    public void toggleCompleted() {
        completedSelected.set(!completedSelected.get());
        notifyListener();
    }

    public void toggleFailed() {
        failedSelected.set(!failedSelected.get());
        notifyListener();
    }

    public void toggleCanceled() {
        canceledSelected.set(!canceledSelected.get());
        notifyListener();
    }

    public void toggleInternal() {
        hideInternal.set(!hideInternal.get());
        notifyListener();
    }

    /**
     * Rebuilds the list from scratch each time; with pending and canceled selected it is [PENDING,
     * INTERRUPTED, CANCELED]. With nothing selected the list is empty, and the presenter then
     * queries without a state clause.
     */
    private void notifyListener() {
        List<RequestState> states = new ArrayList<>();

        if (pendingSelected.get()) {
            states.add(RequestState.PENDING);
            states.add(RequestState.INTERRUPTED);
        }

        if (completedSelected.get()) {
            states.add(RequestState.COMPLETED);
        }

        if (failedSelected.get()) {
            states.add(RequestState.FAILED);
        }

        if (canceledSelected.get()) {
            states.add(RequestState.CANCELED);
        }

        listener.onFilterChanged(new FilterState(states, hideInternal.get()));
    }

}
