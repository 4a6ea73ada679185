/*
 * An immutable copy of the ten color strings from a DeviceConfig.Color, serialised by Gson under
 * keys named for UI parts rather than for the Java fields. For example, primaryDarkColor is
 * written as "logoBar" and accentColor as "activityDescription".
 */
package com.belritra.scandium.services.branding;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.backend.dto.DeviceConfig;

public class DeviceColors {
    /**
     * The JSON key is fixed by the annotation, so renaming the field leaves the output unchanged,
     * while changing the key changes it.
     */
    @SerializedName("logoBar")
    public final String primaryDarkColor;
    @SerializedName("navigationBar")
    public final String primaryColor;
    @SerializedName("navigationText")
    public final String primaryTextColor;
    @SerializedName("activityTitle")
    public final String headerTextColor;
    @SerializedName("activityDescription")
    public final String accentColor;
    @SerializedName("background")
    public final String backgroundColor;
    @SerializedName("primaryAction")
    public final String primaryActionColor;
    @SerializedName("primaryActionText")
    public final String primaryActionTextColor;
    @SerializedName("secondaryAction")
    public final String secondaryActionColor;
    @SerializedName("secondaryActionText")
    public final String secondaryActionTextColor;

    /**
     * Copies each value as given, with no parsing or validation; a null color argument throws on
     * the first getter.
     */
    public DeviceColors(DeviceConfig.Color color){
        this.primaryDarkColor = color.getPrimaryDark();
        this.primaryColor = color.getPrimary();
        this.primaryTextColor = color.getPrimaryText();
        this.headerTextColor = color.getHeaderText();
        this.accentColor = color.getAccent();
        this.backgroundColor = color.getBackground();
        this.primaryActionColor = color.getPrimaryAction();
        this.primaryActionTextColor = color.getPrimaryActionText();
        this.secondaryActionColor = color.getSecondaryAction();
        this.secondaryActionTextColor = color.getSecondaryActionText();
    }
}
