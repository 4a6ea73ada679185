/*
 * Drives the QR code login screen. startScan shows the reader and asks for camera permission, and
 * each scan result is parsed for credentials. A match starts a credential login through the sync
 * manager with this object as the callback. scanRequested records that scanning is wanted, so when
 * a login ends showResult hands control back to the navigator. The in-progress state also switches
 * the camera through the navigator and dims the QR area, and the manual-login link is forwarded to
 * the optional QrLoginListener.
 */
package com.belritra.scandium.ui.intro.login;

import android.Manifest;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.belritra.recognition.Barcode;
import com.belritra.scandium.R;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.picker.BarcodeResults;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.ScanListener;
import com.belritra.picker.SharedValue;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.intro.ActivationLinkParser;
import com.belritra.scandium.hash.HashUtils;
import com.belritra.scandium.logging.ScreenMetrics;

import javax.inject.Inject;

public class QrLoginViewModel extends BasePairingViewModel implements ScanListener, DeviceAccessService.DeviceAccessCallback {
    public final ObservableField<SpannableStringBuilder> manualLoginText = new ObservableField<>();
    public final ObservableField<SpannableStringBuilder> qrLoginText = new ObservableField<>();
    public final ObservableInt qrOverlayVisibility = new ObservableInt(View.VISIBLE);
    public final ObservableFloat qrAlpha = new ObservableFloat(1f);
    public final ObservableBoolean qrEnabled = new ObservableBoolean(true);

    private final Navigator navigator;
    /**
     * Also passed to the base class as its PairingListener; may be null.
     */
    private final QrLoginListener qrLoginListener;
    private final PermissionRequest cameraPermission;
    /**
     * scanRequested tracks whether the user wants scanning; permissionRequested tracks whether
     * camera permission has been asked for yet.
     */
    private boolean scanRequested = false;
    private boolean permissionRequested = false;

    @Inject
    ScreenMetrics loginService;
    @Inject
    protected BelritraBootstrap loginManager;

    public QrLoginViewModel(@NonNull UiComponent component, @NonNull Navigator navigator, @Nullable QrLoginListener listener, @NonNull PermissionRequest.PermissionProvider provider) {
        super(component, listener);

        this.navigator = navigator;
        this.qrLoginListener = listener;
        this.cameraPermission = new PermissionRequest(provider, Manifest.permission.CAMERA, R.string.camera_permission_title, R.string.camera_permission_message_login);

        // Each label is the full text with a second string made bold inside it by boldSubstring.
        manualLoginText.set(HashUtils.boldSubstring(stringResolver.getString(R.string.pairing_login_manually), stringResolver.getString(R.string.pairing_login_manually_bold)));
        qrLoginText.set(HashUtils.boldSubstring(stringResolver.getString(R.string.pairing_scan_qr), stringResolver.getString(R.string.pairing_scan_qr_bold)));

        SharedValue.setValue("YOUR_BELRITRA_APP_KEY");
    }

    @Override
    protected void registerBindings(UiComponent component) {
        component.inject(this);
    }

    public void startScan() {
        // Show the code reader and enable scanning
        qrOverlayVisibility.set(View.VISIBLE);
        navigator.setScanning(true);

        // No permission is requested during a login, but scanRequested is still set below, so
        // showResult calls onScanSuccess once the login ends.
        if (!isInProgress()) {
            // Request permission to use the camera
            cameraPermission.requestPermission(new PermissionRequest.ActionCallback() {
                @Override
                public void onGranted() {
                    navigator.onScanSuccess();
                }

                @Override
                public void onDenied() {
                }
            }, !permissionRequested);
            // The flag passed above is true only on this instance's first request; later calls
            // pass false.
            permissionRequested = true;
        }
        scanRequested = true;

        trackScreen();
    }

    protected void trackScreen() {
        eventTracker.reportScreen(R.string.screen_login_qr);
    }

    public void stopScan() {
        // Clearing the flag stops showResult from calling onScanSuccess after a later login ends.
        scanRequested = false;
        navigator.setScanning(false);
        navigator.onScanStopped();
    }

    public PickerSettings createScannerSettings() {
        PickerSettings settings = PickerSettings.createDefault();
        // Starts from the default settings and only turns on QR, leaving every other setting at
        // its default.
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_QR, true);
        return settings;
    }

    public void onManualLoginClicked(View v) {
        if (null != qrLoginListener) {
            qrLoginListener.onLoginRequested();
        }
    }

    public void onHideQrClicked(View v) {
        // Acts only while the overlay is shown; a second tap changes nothing.
        if (qrOverlayVisibility.get() != View.GONE) {
            qrOverlayVisibility.set(View.GONE);
            navigator.setScanning(false);
        }
    }

    @Override
    protected void setInProgress(boolean inProgress) {
        super.setInProgress(inProgress);
        // Passes the same flag to the navigator, so the camera state follows the login state.
        navigator.setCameraActive(inProgress);
    }

    @Override
    public void didScan(BarcodeResults barcodeResults) {
        // Only the first barcode in the result is examined.
        Barcode barcode = (Barcode) barcodeResults.getBarcodes().get(0);
        ActivationLinkParser parser = new ActivationLinkParser(barcode.getData());
        if (parser.hasCredentials()) {
            // On a match, the results are reset and scanning is paused before the credential login
            // starts.
            barcodeResults.resetBarcodes();
            navigator.setScanning(false);
            setInProgress(true);
            loginManager.getSyncManager().loginWithCredentials(parser.getEmail(), parser.getAuthToken(), this);
            eventTracker.reportEvent(R.string.event_category_user_interaction,
                    R.string.event_action_onboarding, R.string.event_label_login_qr);
        }
        else {
            // Show error message
            messageResId.set(R.string.pairing_failed_wrong_qr_code);
            // Scanning is left running in this case; only the message and the retry control
            // change.
            retryVisibility.set(View.VISIBLE);
        }
    }

    @Override
    protected void showResult(boolean inProgress) {
        // Hands back to the navigator only when a login has ended and the user had asked to scan.
        if (!inProgress && scanRequested) {
            navigator.onScanSuccess();
        }
        qrAlpha.set(inProgress ? 0.5f : 1f);
        qrEnabled.set(!inProgress);
    }

    /**
     * Implemented by the host screen; setScanning and setCameraActive receive the state to apply.
     */
    public interface Navigator {
        void onScanSuccess();
        void setScanning(boolean value);
        void setCameraActive(boolean value);
        void onScanStopped();
    }

    public interface QrLoginListener extends PairingListener {
        void onLoginRequested();
    }
}
