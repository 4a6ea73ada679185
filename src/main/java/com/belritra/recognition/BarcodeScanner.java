/*
 * Creates a native barcode scanner from a recognition context and settings. It keeps both Java
 * objects, plus a BarcodeScannerSession that wraps the scanner's session handle. Settings can be
 * replaced later through applySettings. Setup can be polled with isSetupComplete or awaited with
 * waitForSetupCompleted. The code direction constants are read from the native library.
 */
package com.belritra.recognition;

public final class BarcodeScanner extends NativeHandle {
    BarcodeScanner(RecognitionContext context, BarcodeScannerSettings settings) {
        // The session below is built from handle, which super has already stored from this
        // creation call.
        super(Native.sc_barcode_scanner_new_with_settings(context.getHandle(), settings.getHandle()));

        this.context = context;
        this.settings = settings;
        // BarcodeScannerSession retains this handle, so the session holds its own reference to it.
        this.session = new BarcodeScannerSession(Native.sc_barcode_scanner_get_session(handle));
    }

    public static BarcodeScanner create(RecognitionContext context, BarcodeScannerSettings settings) {
        return new BarcodeScanner(context, settings);
    }

    public BarcodeScannerSession getSession () {
        return session;
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_scanner_release(handle);
    }

    public void applySettings(BarcodeScannerSettings settings) {
        // The stored settings field is updated, so getSettings returns the settings
        // last applied.
        Native.sc_barcode_scanner_apply_settings(handle, settings.getHandle());
        // The native call comes first, so if it throws, the stored settings stay as they were.
        this.settings = settings;
    }

    /**
     * Field initializers run right after the super call and before the rest of the constructor
     * body, so these null defaults never overwrite the values set there.
     */
    private RecognitionContext context = null;
    private BarcodeScannerSettings settings = null;
    private BarcodeScannerSession session = null;

    public RecognitionContext getContext() {
        return context;
    }

    public boolean waitForSetupCompleted() {
        // A positive native result maps to true.
        return Native.sc_barcode_scanner_wait_for_setup_completed(handle) > 0;
    }

    public boolean isSetupComplete() {
        return Native.sc_barcode_scanner_is_setup_complete(handle) > 0;
    }

    public BarcodeScannerSettings getSettings() {
        return settings;
    }

    public static final int CODE_DIRECTION_NONE = Native.SC_CODE_DIRECTION_NONE_get();
    public static final int CODE_DIRECTION_LEFT_TO_RIGHT = Native.SC_CODE_DIRECTION_LEFT_TO_RIGHT_get();
    public static final int CODE_DIRECTION_RIGHT_TO_LEFT = Native.SC_CODE_DIRECTION_RIGHT_TO_LEFT_get();
    public static final int CODE_DIRECTION_TOP_TO_BOTTOM = Native.SC_CODE_DIRECTION_TOP_TO_BOTTOM_get();
    public static final int CODE_DIRECTION_BOTTOM_TO_TOP = Native.SC_CODE_DIRECTION_BOTTOM_TO_TOP_get();
    public static final int CODE_DIRECTION_VERTICAL = Native.SC_CODE_DIRECTION_VERTICAL_get();
    public static final int CODE_DIRECTION_HORIZONTAL = Native.SC_CODE_DIRECTION_HORIZONTAL_get();
}
