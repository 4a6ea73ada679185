package com.belritra.engine;

import com.belritra.base.camera.CameraListener;
import com.belritra.picker.ScanSettings;

/**
 * PickerImpl reads the package-private fields directly.
 */
public final class PickerSettings {
    ScanOverlayView overlayOverride = null;
    CameraListener listener = null;
    ScanSettings scanSettings = ScanSettings.createDefault();

    public static PickerSettings create() {
        return new PickerSettings();
    }

    public void setScanSettings(ScanSettings scanSettings) {
        // Stores the given instance as it is. No copy is made here.
        this.scanSettings = scanSettings;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }
}
