/*
 * Holds scanner settings parsed from JSON that may use the flat keys of older scripts, the nested
 * ui object, or both. Each UI getter resolves its value in three steps: the matching ui field if
 * set, then the flat field, then a fixed default. The camera, working range and restricted-area
 * settings exist only as flat fields and are returned without that lookup.
 */
package com.belritra.scandium.scanner.options;

import com.google.gson.annotations.SerializedName;

public class LegacyScannerOptions extends ScannerOptions {
    /**
     * Create scanner legacy options
     */
    public LegacyScannerOptions() {
    }

    /**
     * Example: {"size":0.5,"ui":{"size":0.8}} yields 0.8, {"size":0.5} yields 0.5, and neither key
     * yields 1.0.
     */
    public Float getSize() {
        if (getUiOptions() != null && getUiOptions().getSize() != null) {
            return getUiOptions().getSize();
        }
        return size != null ? size : 1.0f;
    }

    /**
     * Falls back to TOP when neither source gives a position.
     */
    public UiOptions.Position getPosition() {
        if (getUiOptions() != null && getUiOptions().getPosition() != null) {
            return getUiOptions().getPosition();
        }
        return position != null ? position : UiOptions.Position.TOP;
    }

    /**
     * When Gson builds the UiOptions it runs that class's field initializers, so a ui object
     * without manualInputEnabled already holds true. The flat field then counts only when ui is
     * absent or sets the key to null.
     */
    public boolean getManualInputEnabled() {
        if (getUiOptions() != null && getUiOptions().getManualInputEnabled() != null) {
            return getUiOptions().getManualInputEnabled();
        }
        return manualInputEnabled != null ? manualInputEnabled : true;
    }

    /**
     * Has no default: the result is null when neither source sets a placeholder.
     */
    public String getManualInputPlaceholder() {
        if (getUiOptions() != null && getUiOptions().getManualInputPlaceholder() != null) {
            return getUiOptions().getManualInputPlaceholder();
        }
        return manualInputPlaceholder;
    }

    /**
     * Resolves in the same order as getManualInputEnabled; UiOptions also defaults torchEnabled to
     * true.
     */
    public boolean isTorchEnabled() {
        if (getUiOptions() != null && getUiOptions().isTorchEnabled() != null) {
            return getUiOptions().isTorchEnabled();
        }
        return torchEnabled != null ? torchEnabled : true;
    }

    /**
     * NEVER is both the final default here and the default of the UiOptions field.
     */
    public UiOptions.CameraSwitchVisibility getCameraSwitchVisibility() {
        if (getUiOptions() != null && getUiOptions().getCameraSwitchVisibility() != null) {
            return getUiOptions().getCameraSwitchVisibility();
        }
        return cameraSwitchVisibility != null ? cameraSwitchVisibility : UiOptions.CameraSwitchVisibility.NEVER;
    }

    public boolean isVibrationEnabled() {
        if (getUiOptions() != null && getUiOptions().isVibrationEnabled() != null) {
            return getUiOptions().isVibrationEnabled();
        }
        return vibrationEnabled != null ? vibrationEnabled : true;
    }

    public boolean isSoundEnabled() {
        if (getUiOptions() != null && getUiOptions().isSoundEnabled() != null) {
            return getUiOptions().isSoundEnabled();
        }
        return soundEnabled != null ? soundEnabled : true;
    }

    /**
     * Auto-unboxes the flat field, which starts as false when the key is absent.
     */
    public boolean isRestrictedAreaScanningEnabled() {
        return restrictedAreaScanningEnabled;
    }

    public CameraFacing getCamera() {
        return camera;
    }

    public WorkingRange getWorkingRange() {
        return workingRange;
    }

    @Override
    public String toString() {
        return "LegacyScannerOptions{" +
                ", manualInputEnabled=" + manualInputEnabled +
                ", manualInputPlaceholder='" + manualInputPlaceholder + '\'' +
                ", torchEnabled=" + torchEnabled +
                ", vibrationEnabled=" + vibrationEnabled +
                ", soundEnabled=" + soundEnabled +
                ", restrictedAreaScanningEnabled=" + restrictedAreaScanningEnabled +
                ", cameraSwitchVisibility=" + cameraSwitchVisibility +
                ", camera=" + camera +
                ", size=" + size +
                '}';
    }

    /**
     * Accepted values of the deprecated workingRange key.
     */
    public enum WorkingRange {
        STANDARD, LONG, HIGH_DENSITY
    }

    public enum CameraFacing {
        FRONT, BACK
    }

    /**
     * Flat keys from older scripts; each getter above reads them only after the matching ui value.
     */
    @SerializedName("size")
    private Float size;

    @SerializedName("position")
    private UiOptions.Position position;

    @SerializedName("manualInputEnabled")
    private Boolean manualInputEnabled;

    @SerializedName("manualInputPlaceholder")
    private String manualInputPlaceholder;

    @SerializedName("torchEnabled")
    private Boolean torchEnabled;

    @SerializedName("cameraSwitchVisibility")
    private UiOptions.CameraSwitchVisibility cameraSwitchVisibility;

    @SerializedName("vibrationEnabled")
    private Boolean vibrationEnabled;

    @SerializedName("soundEnabled")
    private Boolean soundEnabled;

    /**
     * The last three flat settings have no ui counterpart, so their getters return them directly.
     */
    @SerializedName("camera")
    @Deprecated
    private CameraFacing camera;

    @SerializedName("workingRange")
    @Deprecated
    private WorkingRange workingRange;

    @SerializedName("restrictedAreaScanningEnabled")
    @Deprecated
    private Boolean restrictedAreaScanningEnabled = false;
}
