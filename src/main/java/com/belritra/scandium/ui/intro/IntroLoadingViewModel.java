/*
 * Drives the loading screen shown before the app can be used. It decides whether the device can
 * proceed, pairs it automatically with a bundled customer token when there is one, and downloads
 * configuration and tasks when they are missing. checkState is the single decision point, reached
 * from refresh and onRetryClick; it branches on connectivity, pairing state and token, and ends
 * either in a LoadingListener.onCheckComplete call or in showError. showError turns each failure
 * into a title, a message and a retry choice, and showMessage writes those into the observable
 * fields the layout binds to.
 */
package com.belritra.scandium.ui.intro;

import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.ui.UiComponent;

import javax.inject.Inject;

public class IntroLoadingViewModel {

    /**
     * Failure kinds that showError maps to text; UNKNOWN is served by the default branch there.
     */
    private enum LoadingErrorState {
        UNKNOWN,
        NO_NETWORK,
        TRIAL_EXPIRED,
        CLOUD_BUILD_INVALID_TOKEN,
        CLOUD_BUILD_SERVER_ERROR,
        CLOUD_BUILD_OUT_OF_LICENSES
    }

    /**
     * Bound by the layout. The starting state is the loading view: progress shown, error panel and
     * retry hidden, empty title and message.
     */
    public final ObservableInt progressVisibility = new ObservableInt(View.VISIBLE);
    public final ObservableInt titleResId = new ObservableInt(R.string.empty);
    public final ObservableInt messageResId = new ObservableInt(R.string.empty);
    public final ObservableInt retryVisibility = new ObservableInt(View.GONE);
    public final ObservableInt errorVisibility = new ObservableInt(View.GONE);


    /**
     * Package-visible so LoadingViewModelInjector can assign them; they stay null until
     * component.inject has run.
     */
    @Inject ResourceProvider stringResolver;
    @Inject EventReporter eventTracker;
    @Inject AppInfo cloudStatus;
    @Inject BelritraBootstrap deviceAccess;
    @Inject BroadcastNetworkMonitor networkMonitor;

    private final LoadingListener listener;

    public IntroLoadingViewModel(@NonNull UiComponent component, @Nullable LoadingListener listener) {
        this.listener = listener;

        // Injection happens inside the constructor, so refresh and trackScreen may be called as
        // soon as the object exists.
        component.inject(this);
    }

    public void refresh() {
        checkState();
    }

    public void trackScreen() {
        eventTracker.reportScreen(R.string.screen_loading);
    }

    private void checkState() {
        // Without a connection no remote step is tried, and the offline error is shown at once
        // with a retry button.
        if (networkMonitor.isConnected()) {
            // check to see if device is initially logged in
            if (deviceAccess.getDeviceAccessManager().isPaired()) {
                // check to see if device is paired and licensed
                verifyLicense();
            } else if (cloudStatus.hasCustomerToken()) {
                // Unpaired but holding a customer token, the device is paired automatically;
                // success continues into verifyLicense.
                pairWithCustomerToken();
            } else if (listener != null) {
                // Neither paired nor holding a token, so completion is reported as false; with no
                // listener nothing changes and the progress bar stays on.
                listener.onCheckComplete(false);
            }
        } else {
            showError(LoadingErrorState.NO_NETWORK);
        }
    }

    private void pairWithCustomerToken() {
        // The token comes from the customer_build_token string resource; the callback then either
        // continues to verifyLicense or shows an error.
        deviceAccess.getSyncManager().loginWithToken(stringResolver.getString(R.string.customer_build_token), new DeviceAccessService.DeviceAccessCallback() {
            @Override
            public void onSuccess(DeviceAccess credentials) {
                Logger.infoFormat("IntroLoadingFragmentViewModel", "Device successfully paired directly, access: %s", credentials.toString());
                verifyLicense();
                eventTracker.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_login_success);
            }

            @Override
            public void onError(DeviceAccessService.DeviceAccessError error, int responseCode) {
                // INVALID and OUT_OF_ACTIVATIONS give panels without retry; every other error
                // gives the server-error panel with retry.
                switch (error) {
                    case INVALID:
                        showError(LoadingErrorState.CLOUD_BUILD_INVALID_TOKEN);
                        break;
                    case OUT_OF_ACTIVATIONS:
                        showError(LoadingErrorState.CLOUD_BUILD_OUT_OF_LICENSES);
                        break;
                    default:
                        showError(LoadingErrorState.CLOUD_BUILD_SERVER_ERROR);
                        break;
                }
                // The failure event carries responseCode as its value, unlike the success event.
                eventTracker.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_login_failure, responseCode);
            }

        });
    }

    private void verifyLicense() {
        // if no data available yet, download to test activation
        if (deviceAccess.getDataService().getAssetStore().getConfig().getCustomerName() == null || deviceAccess.getDataService().getCacheManager().getTasks().size() <= 0) {
            // Reached when the stored config has no customer name or the cached task list is
            // empty; either one alone triggers the full download.
            try {
                // Completion comes only through this callback. When the download throws, the error
                // panel is shown with retry.
                deviceAccess.getSyncService().downloadConfigAndTasks(new DownloadService.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onCheckComplete(true);
                        }
                    }

                    @Override
                    public void onFailure(JobsMonitor.Reason reason) {
                        // An expired reason takes precedence over the token check and offers no
                        // retry; otherwise builds without a customer token get the generic pairing
                        // failure and token builds get the server-error panel, both with retry.
                        if (reason == JobsMonitor.Reason.EXPIRED) {
                            showError(LoadingErrorState.TRIAL_EXPIRED);
                        } else if (!cloudStatus.hasCustomerToken()) {
                            showError(LoadingErrorState.UNKNOWN);
                        } else {
                            showError(LoadingErrorState.CLOUD_BUILD_SERVER_ERROR);
                        }
                    }
                }, false, true);
            } catch (DeviceAccessException e) {
                e.printStackTrace();
                // Same token-based split as onFailure, so a thrown exception never leads to
                // TRIAL_EXPIRED.
                showError(cloudStatus.hasCustomerToken() ? LoadingErrorState.CLOUD_BUILD_SERVER_ERROR : LoadingErrorState.UNKNOWN);
            }

        // license has been verified, we are fully loaded
        } else if (listener != null) {
            // Config and tasks are already present, so completion is reported without any network
            // call.
            listener.onCheckComplete(true);
        }
    }


    /**
     * Only the cloud-build states set a title; the others pass null, which showMessage stores as
     * the empty string. Retry is offered for network, server and unknown failures, but not for an
     * expired trial, an invalid token or exhausted licenses.
     */
    private void showError(LoadingErrorState state) {
        switch (state) {
            case NO_NETWORK:
                // The offline text depends on the build: token builds get the server-unreachable
                // message, all others the pairing network message.
                if (cloudStatus.hasCustomerToken()) {
                    showMessage(null, R.string.cloud_build_server_unreachable, true);
                } else {
                    showMessage(null, R.string.pairing_failed_network, true);
                }
                break;
            case TRIAL_EXPIRED:
                showMessage(null, R.string.trial_expired, false);
                break;
            case CLOUD_BUILD_INVALID_TOKEN:
                showMessage(R.string.cloud_build_failed, R.string.cloud_build_invalid_token, false);
                break;
            case CLOUD_BUILD_OUT_OF_LICENSES:
                showMessage(R.string.cloud_build_failed, R.string.cloud_build_out_of_licenses, false);
                break;
            case CLOUD_BUILD_SERVER_ERROR:
                showMessage(R.string.cloud_build_failed, R.string.cloud_build_server_issues, true);
                break;
            default:
                showMessage(null, R.string.pairing_failed, true);
                break;
        }
    }

    private void showMessage(Integer titleResId, Integer messageResId, boolean showRetryButton) {
        if (messageResId == null) { // No error to show yet, just loading, stay displaying progress bar
            progressVisibility.set(View.VISIBLE);
            errorVisibility.set(View.GONE);
        } else {
            // Whenever there is no customer token, the listener is told that retry is visible,
            // independent of showRetryButton; token builds never receive this call from here.
            if (!cloudStatus.hasCustomerToken() && listener != null) {
                listener.onRetryVisibilityChanged(true);
            }

            // ObservableInt cannot hold null, so a missing title becomes R.string.empty.
            this.titleResId.set(titleResId != null ? titleResId : R.string.empty);
            this.messageResId.set(messageResId);

            if (showRetryButton) {
                retryVisibility.set(View.VISIBLE);
            } else {
                retryVisibility.set(View.GONE);
            }
            // Progress and error panel are kept mutually exclusive; both branches set both fields.
            progressVisibility.set(View.GONE);
            errorVisibility.set(View.VISIBLE);
        }
    }

    public void onRetryClick(View view) {
        // The reset to the loading view has to come first because checkState may call showError
        // synchronously, for example while still offline, and that new result must not be
        // overwritten.
        showMessage(null, null, false);
        if (listener != null) {
            listener.onRetryVisibilityChanged(false);
        }
        checkState();
    }

    /**
     * onCheckComplete(true) means config and tasks are available; false means the device is
     * neither paired nor holds a customer token.
     */
    public interface LoadingListener {
        void onCheckComplete(boolean deviceAccessed);
        void onRetryVisibilityChanged(boolean visible);
    }
}
