/*
 * Holds the nested ui settings of a scanner configuration, with defaults that apply whenever an
 * instance is created through its no-argument constructor. Most getters return fields as parsed.
 * The viewfinder getters check or convert their values and return null instead of throwing when a
 * value is missing or malformed.
 */
package com.belritra.scandium.scanner.options;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class UiOptions {
    /**
     * Create UI options
     */
    public UiOptions() {
    }
    @SuppressWarnings("unused")
    public enum Position {
        TOP, BOTTOM
    }

    @SuppressWarnings("unused")
    public enum CameraSwitchVisibility {
        NEVER, ALWAYS, TABLET
    }

    public enum GuiStyle {
        DEFAULT, LASER, MATRIX_SCAN, LOCATIONS_ONLY
    }

    public Float getSize() {
        return size;
    }

    public Position getPosition() {
        return position;
    }

    public Boolean getManualInputEnabled() { return manualInputEnabled; }

    public String getManualInputPlaceholder() { return manualInputPlaceholder; }

    public Boolean isTorchEnabled() {
        return torchEnabled;
    }

    public CameraSwitchVisibility getCameraSwitchVisibility() {
        return cameraSwitchVisibility;
    }

    public Boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public Boolean isSoundEnabled() {
        return soundEnabled;
    }

    public GuiStyle getGuiStyle() {
        return guiStyle;
    }

    /**
     * Only an array of exactly four numbers is returned; any other length, such as three, gives
     * null.
     */
    public float[] getViewfinderDimension() {
        if (this.viewfinderDimension != null && this.viewfinderDimension.length == 4) {
            return this.viewfinderDimension;
        }
        return null;
    }

    /**
     * Converts the hex string to a packed color int, or to null when it is unset or cannot be
     * parsed.
     */
    public Integer getViewfinderColor() {
        return this.parseHexColor(this.viewfinderColor);
    }

    public Integer getViewfinderDecodedColor() {
        return this.parseHexColor(this.viewfinderDecodedColor);
    }

    /**
     * Strips an optional leading #, then doubles each digit of strings up to four digits long:
     * "#FFF" becomes "FFFFFF", and "1234" becomes "11223344", which Color.parseColor reads as
     * alpha 11 followed by red, green and blue. Longer strings pass through, so six or eight
     * digits are parsed as given. A parse failure is printed and yields null.
     */
    private Integer parseHexColor(String colorString) {
        if (colorString != null) {
            try {
                String color = colorString;
                if (color.startsWith("#")) {
                    color = color.substring(1);
                }
                String colorValue = color;
                // Short forms (e.g. "FFF") are expanded by doubling each digit
                if (color.length() <= 4) {
                    colorValue = "";
                    for (int i = 0; i < color.length(); i++) {
                        colorValue += color.substring(i, i + 1) + color.substring(i, i + 1);
                    }
                }
                return Color.parseColor("#" + colorValue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SerializedName("size")
    private Float size = null;

    @SerializedName("position")
    private Position position = null;

    /**
     * Because these defaults are non-null, a ui object without these keys still reports true or
     * NEVER, and LegacyScannerOptions prefers that over its flat keys.
     */
    @SerializedName("manualInputEnabled")
    private Boolean manualInputEnabled = true;

    @SerializedName("manualInputPlaceholder")
    private String manualInputPlaceholder = null;

    @SerializedName("torchEnabled")
    private Boolean torchEnabled = true;

    @SerializedName("cameraSwitchVisibility")
    private CameraSwitchVisibility cameraSwitchVisibility = CameraSwitchVisibility.NEVER;

    @SerializedName("vibrationEnabled")
    private Boolean vibrationEnabled = true;

    @SerializedName("soundEnabled")
    private Boolean soundEnabled = true;

    /**
     * Uses the laser style unless the ui object names another GuiStyle.
     */
    @SerializedName("guiStyle")
    private GuiStyle guiStyle = GuiStyle.LASER;

    @SerializedName("viewfinderDimension")
    private float[] viewfinderDimension = null;

    @SerializedName("viewfinderColor")
    private String viewfinderColor = null;

    @SerializedName("viewfinderDecodedColor")
    private String viewfinderDecodedColor = null;
}
