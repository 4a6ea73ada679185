/*
 * Backs the welcome screen's bindings. Sign-in and QR-scan clicks are forwarded to an optional
 * WelcomeListener, and the license and environment controls become visible only when the session
 * manager allows switching. The environment label is computed once in the constructor and again
 * after the environment picker finishes.
 */
package com.belritra.scandium.ui.intro;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;

import java.util.Locale;

import javax.inject.Inject;

public class IntroWelcomeViewModel {
    /**
     * Both start hidden and are only ever made visible in the constructor.
     */
    public final ObservableInt licenseVisibility = new ObservableInt(View.GONE);
    public final ObservableInt environmentVisibility = new ObservableInt(View.GONE);
    public final ObservableField<String> environmentText = new ObservableField<>("");

    @Nullable private final WelcomeListener listener;

    @Inject ResourceProvider stringResolver;
    @Inject AppInfo cloudStatus;
    @Inject EventReporter eventTracker;
    @Inject LocalDevDialog confirmer;
    @Inject BelritraBootstrap deviceAccess;

    public IntroWelcomeViewModel(UiComponent component, @Nullable WelcomeListener listener) {
        // Injection must come first, because the constructor reads deviceAccess and stringResolver
        // immediately afterwards.
        component.inject(this);
        this.listener = listener;

        if (deviceAccess.getSessionManager().isSwitchAllowed()) {
            licenseVisibility.set(View.VISIBLE);
            environmentVisibility.set(View.VISIBLE);
        }

        updateEnvironmentText();
    }

    public void trackScreen() {
        eventTracker.reportScreen(R.string.screen_welcome);
    }

    private void updateEnvironmentText() {
        // environment_description is a format pattern, filled with the current environment's name
        // resolved for the build type; Locale.US keeps the formatting independent of the device
        // locale.
        environmentText.set(String.format(Locale.US, stringResolver.getString(R.string.environment_description),
                deviceAccess.getSessionManager().getCurrentEnvironment().resolveName(cloudStatus.getBuildType())));
    }

    public void onSignInClick(View view) {
        if (listener != null) {
            listener.onSignIn();
        }
    }

    public void onScanQrClick(View view) {
        if (listener != null) {
            listener.onScanQr();
        }
    }

    public void onEnvironmentClick(View view) {
        // The label is refreshed only when the picker reports completion, so it shows the
        // environment chosen there.
        this.confirmer.showEnvironmentPicker(new LocalDevDialog.Callback() {
            @Override
            public void onComplete() {
                updateEnvironmentText();
            }
        });
    }

    public interface WelcomeListener {
        void onSignIn();
        void onScanQr();
    }
}
