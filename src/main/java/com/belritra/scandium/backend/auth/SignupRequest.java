/*
 * Forms the JSON body for customer signup. It holds name, company, country code and email as
 * given, plus device details copied from DeviceInfo, with platform fixed to "android". Some wire
 * names differ from the field names: countryCode goes out as "country", and the name fields use
 * snake case.
 */
package com.belritra.scandium.backend.auth;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.logging.DeviceInfo;

public class SignupRequest {

    /**
     * Gson serializes final instance fields, so every signup body carries this constant.
     */
    @SerializedName("platform")
    private final String platform = "android";

    @SerializedName("first_name")
    private final String firstName;

    @SerializedName("last_name")
    private final String lastName;

    @SerializedName("company")
    private final String company;

    @SerializedName("country")
    private final String countryCode;

    @SerializedName("email")
    private final String email;

    @SerializedName("device_id")
    private final String deviceId;

    @SerializedName("device")
    private final String device;

    @SerializedName("app_version")
    private final String appVersion;

    @SerializedName("os_version")
    private final String osVersion;

    /**
     * deviceInfo must not be null, because its getters run here. The personal fields are stored
     * without checks, and any left null are dropped from the JSON under Gson's default of not
     * serializing nulls.
     */
    public SignupRequest(String firstName,
                         String lastName,
                         String company,
                         String countryCode,
                         String email,
                         DeviceInfo deviceInfo) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.countryCode = countryCode;
        this.email = email;
        this.deviceId = deviceInfo.getDeviceId();
        this.device = deviceInfo.getDevice();
        this.appVersion = deviceInfo.getAppVersion();
        this.osVersion = deviceInfo.getOsVersion();
    }

    /**
     * Prints every field, platform included, with single quotes around each value. A null field
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "SignupRequest{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", company='" + company + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", email='" + email + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", device='" + device + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
