/*
 * Forms the JSON body for build-token device login. It holds the customer build token and device
 * details copied from DeviceInfo at construction, and platform is fixed to "android". Wire names
 * come from SerializedName; customerBuildToken, for example, is sent as customer_build_token.
 */
package com.belritra.scandium.backend.auth;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.logging.DeviceInfo;

public class DeviceAuthenticationRequest {

    @SerializedName("platform")
    private final String platform = "android";

    @SerializedName("device_id")
    private final String deviceId;

    @SerializedName("device")
    private final String device;

    @SerializedName("app_version")
    private final String appVersion;

    @SerializedName("os_version")
    private final String osVersion;

    @SerializedName("customer_build_token")
    private final String customerBuildToken;

    /**
     * deviceInfo must not be null, because its four getters are called directly. The token may be
     * null, and Gson then omits that key by default.
     */
    public DeviceAuthenticationRequest(String customerBuildToken, DeviceInfo deviceInfo) {
        this.deviceId = deviceInfo.getDeviceId();
        this.device = deviceInfo.getDevice();
        this.appVersion = deviceInfo.getAppVersion();
        this.osVersion = deviceInfo.getOsVersion();
        this.customerBuildToken = customerBuildToken;
    }

    @Override
    public String toString() {
        return "AuthenticationRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", device='" + device + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", platform='" + platform + '\'' +
                ", customerBuildToken='" + customerBuildToken + '\'' +
                '}';
    }
}
