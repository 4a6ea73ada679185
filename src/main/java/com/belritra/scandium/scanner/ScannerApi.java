/*
 * Exposes a barcode scanner to WebView script under either of two bridge names, one for old
 * scripts and one for new. Calls from script go to a ScannerService created in the constructor.
 * initialize parses the JSON settings and starts scanning, and later calls change the settings,
 * size, position, visibility, camera state and a text overlay. Scans go back to script through
 * sendCallback under the callback id given to initialize. The host lifecycle restarts the scanner
 * on resume and pauses it on pause, and reset hides it.
 */
package com.belritra.scandium.scanner;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.legacy.model.LegacyScanResponse;
import com.belritra.scandium.scanner.options.LegacyScannerOptions;
import com.belritra.scandium.scanner.options.UiOptions;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.services.scanner.BarcodeResult;
import com.belritra.scandium.services.scanner.ScanResult;
import com.belritra.scandium.services.scanner.ScannerService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

import java.util.List;

public class ScannerApi extends BaseBridge implements Lifecycle {

    @SuppressWarnings("WeakerAccess")
    public static final String API_NAME_V1 = "Native_Scanner";

    @SuppressWarnings("WeakerAccess")
    public static final String API_NAME_V2 = "Native_BarcodeScanner";

    private final ScannerService scanner;

    public ScannerApi(final Context context,
                      final BridgeHost bridgeHost,
                      final WindowController windowController,
                      final ViewManager viewManager,
                      final PermissionRequest.PermissionProvider permissionProvider) {
        super(bridgeHost);
        scanner = createScanner(context, windowController, viewManager, permissionProvider);
    }

    /**
     * Builds the scanner service and passes this bridge as its last argument; it is protected so a
     * subclass or test can substitute it. An override runs before the scanner field is set.
     */
    protected ScannerService createScanner(final Context context,
                                           final WindowController windowController,
                                           final ViewManager viewManager,
                                           final PermissionRequest.PermissionProvider permissionProvider) {
        return new ScannerService(context, windowController, viewManager, permissionProvider, this);
    }

    /**
     * Older three-argument form; the middle key is ignored and the call is forwarded unchanged.
     */
    @Deprecated
    @JavascriptInterface
    public void initialize(final String callbackId,
                           @SuppressWarnings("unused")
                           final String ignoredKey,
                           final String settings) {
        initialize(callbackId, settings);
    }

    /**
     * Parses settings into LegacyScannerOptions and also stores the raw JSON string on them, so
     * the service gets both the typed fields and the original text. Every scan reported to the
     * listener goes to the same callbackId. A bare barcode and symbology pair is wrapped in a
     * LegacyScanResponse, while a full ScanResult is sent as it is.
     */
    @JavascriptInterface
    public void initialize(final String callbackId,
                           final String settings) {
        LegacyScannerOptions options = fromJson2(settings, LegacyScannerOptions.class);
        options.setSettings(settings);
        scanner.startScanner(options, new ScannerService.ScanListener() {
            @Override
            public void onScan(String barcode, String symbology) {
                sendCallback(new JsonArgument(callbackId, new LegacyScanResponse(barcode, symbology)));
            }

            @Override
            public void onScan(ScanResult result) {
                sendCallback(new JsonArgument(callbackId, result));
            }
        });
    }

    /**
     * Parses settings the same way as initialize, but updates the existing scanner without
     * supplying a new listener.
     */
    @JavascriptInterface
    public void applyScanSettings(final String settings) {
        LegacyScannerOptions options = fromJson2(settings, LegacyScannerOptions.class);
        options.setSettings(settings);
        scanner.updateOptions(options);
    }

    @Deprecated
    @JavascriptInterface
    public void resize(final float size) {
        scanner.resize(size);
    }

    /**
     * A null position is passed through as null. Any other string must match an enum name exactly,
     * such as "TOP" or "BOTTOM", or valueOf throws IllegalArgumentException.
     */
    @JavascriptInterface
    public void resizeAndChangePosition(final float size,
                                        final String position) {
        UiOptions.Position pos = position == null ? null : UiOptions.Position.valueOf(position);
        scanner.resizeWithPosition(size, pos);
    }

    @JavascriptInterface
    public void show() {
        scanner.show();
    }

    @JavascriptInterface
    public void hide() {
        scanner.hide();
    }

    /**
     * pause and resume act on the camera only; onPause and onResume below call the service's
     * separate pause and restart.
     */
    @JavascriptInterface
    public void pause() {
        scanner.pauseCamera();
    }

    @JavascriptInterface
    public void resume() {
        scanner.resumeCamera();
    }

    @JavascriptInterface
    public void addTextOverlay(final String title,
                               final String contentType) {
        scanner.setMessage(title, contentType);
    }

    @JavascriptInterface
    public void clearTextOverlay() {
        scanner.clearMessage();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // On resume the scanner is restarted, which pairs with the pause in onPause.
        scanner.restart();
    }

    @Override
    public void onPause() {
        scanner.pause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void reset() {
        // Clears the base bridge state first, then hides the scanner view and runs onDestroy.
        super.reset();
        hide();
        onDestroy();
    }

    public void mockBarcodes(List<BarcodeResult> list) {
        scanner.addBarcodes(list);
    }
}
