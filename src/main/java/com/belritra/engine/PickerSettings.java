/*
 * Settings for building a PickerImpl: an optional overlay replacing the built-in one, an optional
 * camera listener (null means a no-op relay), and scan settings that start from the default set.
 */
package com.belritra.engine;

import com.belritra.base.camera.CameraListener;

public final class PickerSettings {
    ScanViewBase overlayOverride = null;
    CameraListener listener = null;
    com.belritra.picker.PickerSettings scanSettings = com.belritra.picker.PickerSettings.createDefault();

    public static PickerSettings create() {
        return new PickerSettings();
    }

    public void setScanSettings(com.belritra.picker.PickerSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    public com.belritra.picker.PickerSettings getScanSettings() {
        return scanSettings;
    }
}
