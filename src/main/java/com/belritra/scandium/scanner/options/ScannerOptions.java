/*
 * Base scanner settings read from JSON keys, including the nested ui object, plus the raw settings
 * text attached after parsing. Plain getters expose the parsed fields. Absent keys leave the
 * fields null, except initialState, which starts as PAUSED.
 */
package com.belritra.scandium.scanner.options;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScannerOptions implements Serializable {
    /**
     * Create scanner options
     */
    public ScannerOptions() {
    }


    public enum InitialState {
        SCANNING, PAUSED
    }

    public String getAppKey() {
        return appKey;
    }

    public UiOptions getUiOptions () {
        return uiOptions;
    }

    /**
     * True whenever extEvents has a non-null value, even false: {"extEvents":false} still returns
     * true, and only an absent or null key gives false.
     */
    public Boolean canUseExtendedEvents () {
        return this.extendedEvents != null;
    }

    public InitialState getInitialState() {
        return initialState;
    }

    public Float getKeepCameraActive() {
        return keepCameraActive;
    }

    public Integer getCase() {
        return caseValue;
    }

    public Boolean getMatrixScanEnabled() {
        return matrixScanEnabled;
    }

    /**
     * Holds the unparsed JSON text, which the caller sets after parsing, as ScannerApi does.
     */
    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return "ScannerOptions{" +
                "appKey='" + appKey + '\'' +
                ", keepCameraActive=" + keepCameraActive +
                ", initialState=" + initialState +
                ", case=" + caseValue +
                '}';
    }

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("ui")
    private UiOptions uiOptions;

    @SerializedName("extEvents")
    private Boolean extendedEvents;

    @SerializedName("keepCameraActive")
    private Float keepCameraActive;

    @SerializedName("initialState")
    private InitialState initialState = InitialState.PAUSED;

    @SerializedName("case")
    private Integer caseValue;

    @SerializedName("matrixScanEnabled")
    private Boolean matrixScanEnabled;

    private String settings;

    public static final Integer DEFAULT_CODE_DUPLICATE_FILTER = 1200;
}
