package com.belritra.scandium.backend.auth;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.logging.DeviceInfo;

/**
 * JSON body for the auth endpoints. Gson writes the annotated fields. Instances are only created
 * through AuthenticationRequestBuilder.
 */
public class AuthenticationRequest {

    @SerializedName("platform")
    private final String platform = "android";

    @SerializedName("email")
    private final String email;

    @SerializedName("pass")
    private final String password;

    @SerializedName("token")
    private final String token;

    @SerializedName("device_id")
    private final String deviceId;

    @SerializedName("device")
    private final String device;

    @SerializedName("app_version")
    private final String appVersion;

    @SerializedName("os_version")
    private final String osVersion;

    /**
     * Marked transient so Gson leaves it out of the body. It only chooses the endpoint path in
     * AuthenticationResource.
     */
    private final transient int apiVersion;

    private AuthenticationRequest(String email,
                                  String pass,
                                  String token,
                                  DeviceInfo deviceInfo,
                                  int apiVersion) {
        this.email = email;
        this.password = pass;
        // The token is only sent when no password is given
        this.token = pass != null ? null : token;
        // deviceInfo must be non-null or this throws. The builder starts it as null, so
        // setDeviceInfo is required before build.
        this.deviceId = deviceInfo.getDeviceId();
        this.device = deviceInfo.getDevice();
        this.appVersion = deviceInfo.getAppVersion();
        this.osVersion = deviceInfo.getOsVersion();
        this.apiVersion = apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    @Override
    public String toString() {
        return "AuthenticationRequest{" +
               "email='" + email + '\'' +
               ", pass='" + password + '\'' +
               ", deviceId='" + deviceId + '\'' +
               ", device='" + device + '\'' +
               ", appVersion='" + appVersion + '\'' +
               ", osVersion='" + osVersion + '\'' +
               ", platform='" + platform + "'}";
    }

    public static class AuthenticationRequestBuilder {

        private String email = null;

        private String password = null;

        private String token = null;

        private DeviceInfo deviceInfo = null;

        /**
         * Defaults to 2, which posts to the v2 endpoint. Any value below 2, including 0 or
         * negative, selects v1.
         */
        private int apiVersion = 2;

        /**
         * The email is used to authenticate the user within the {@code AuthenticationResource}.
         *
         * @param email                 The email address to identify a user.
         * @return The builder
         */
        public AuthenticationRequestBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * The password is used to authenticate the user within the {@code AuthenticationResource}.
         *
         * @param password A user password for login.
         * @return The builder
         */
        public AuthenticationRequestBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * The token is used to authenticate the user within the {@code AuthenticationResource} when no
         * password is given.
         *
         * @param token A user token for login.
         * @return The builder
         */
        public AuthenticationRequestBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Data about the device in which the application is going to run.
         *
         * @param deviceInfo Data about the device.
         * @return The builder
         */
        public AuthenticationRequestBuilder setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public AuthenticationRequestBuilder setApiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * Builds the request from the values given to this builder.
         *
         * @return The authentication request.
         */
        public AuthenticationRequest build() {
            // If both password and token were set, the constructor drops the token and only the
            // password is sent.
            return new AuthenticationRequest(email, password, token, deviceInfo, apiVersion);
        }
    }
}
