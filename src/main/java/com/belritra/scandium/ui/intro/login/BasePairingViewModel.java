/*
 * Shared base for pairing screens that also serves as the DeviceAccessCallback for a pairing
 * attempt. A subclass marks an attempt with setInProgress(true), which hides retry and pushes the
 * progressing state to the listener and to showResult. The callback then reports success through
 * onPaired, or picks an error message and shows retry. The in-progress flag is the shared state;
 * refresh checks it so that a running attempt is not reset in the UI.
 */
package com.belritra.scandium.ui.intro.login;

import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.ui.UiComponent;

import dagger.Lazy;

import javax.inject.Inject;

public abstract class BasePairingViewModel implements DeviceAccessService.DeviceAccessCallback {
    @Inject protected EventReporter eventTracker;
    @Inject protected ResourceProvider stringResolver;

    /**
     * Held as Lazy so the monitor is obtained only when an unexpected error needs a connectivity
     * check.
     */
    @Inject Lazy<BroadcastNetworkMonitor> networkMonitor;

    public final ObservableInt messageResId = new ObservableInt(R.string.empty);
    public final ObservableInt retryVisibility = new ObservableInt(View.GONE);

    private boolean inProgress = false;
    private final PairingListener listener;

    public BasePairingViewModel(@NonNull UiComponent component, @Nullable PairingListener listener) {
        // registerBindings runs before the listener is assigned, so an override must not rely on
        // the listener.
        registerBindings(component);
        this.listener = listener;
    }

    protected void registerBindings(UiComponent component) {
        component.inject(this);
    }

    protected void refresh() {
        // Only an idle model is reset to the non-progress view; during an attempt refresh does
        // nothing.
        if (!isInProgress()) {
            notifyResult(false);
        }
    }

    protected void setInProgress(boolean progressing) {
        // Clearing the flag notifies nobody; a caller that needs the idle view must also call
        // notifyResult, as onError does.
        inProgress = progressing;
        if (progressing) {
            retryVisibility.set(View.GONE);
            notifyResult(true);
        }
    }

    protected boolean isInProgress() {
        return inProgress;
    }

    private void notifyResult(boolean progressing) {
        if (listener != null) {
            listener.onProgressChanged(progressing);
            // Retry is reported visible exactly when progress is not, so the listener never
            // receives both as true.
            listener.onRetryVisibilityChanged(!progressing);
        }
        showResult(progressing);
    }

    protected abstract void showResult(boolean progressing);

    // DeviceAccessService.DeviceAccessCallback

    @Override
    public void onSuccess(DeviceAccess credentials) {
        Logger.infoFormat("BasePairingFragmentViewModel", "Device paired, customer: %s, email: %s, group: %s", credentials.getCustomer(), credentials.getEmail(), credentials.getGroup().name());
        if (listener != null) {
            // The listener learns of the pairing before the flag is cleared, and
            // setInProgress(false) sends no progress notification, so leaving the progress view is
            // up to the listener.
            listener.onPaired();
        }
        setInProgress(false);
        eventTracker.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_login_success);
    }

    @Override
    public void onError(DeviceAccessService.DeviceAccessError error, int responseCode) {
        Logger.info("BasePairingFragmentViewModel", "Authentication failed");
        switch (error) {
            case INVALID:
                messageResId.set(R.string.pairing_failed_invalid);
                break;
            case OUT_OF_ACTIVATIONS:
                messageResId.set(R.string.pairing_failed_out_of_activations);
                break;
            default:
                // Connectivity is checked only here, to tell a generic failure apart from one
                // caused by a missing connection.
                if (networkMonitor.get().isConnected()) {
                    messageResId.set(R.string.pairing_failed);
                } else {
                    messageResId.set(R.string.pairing_failed_network);
                }
                break;
        }
        setInProgress(false);
        // notifyResult(false) sends progress off and retry on to the listener and lets the
        // subclass show the result; retryVisibility is then set for the bound layout.
        notifyResult(false);
        retryVisibility.set(View.VISIBLE);
        eventTracker.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_login_failure, responseCode);
    }

    public interface PairingListener {
        void onPaired();
        void onProgressChanged(boolean isProgressing);
        void onRetryVisibilityChanged(boolean visible);
    }
}
