/*
 * Gson body for the push registration POST; with id "abc" and version "1.2" it serializes to
 * {"platform":"ANDROID","id":"abc","app_version":"1.2"}, the platform being the same for every
 * instance.
 */
package com.belritra.scandium.backend.push;

import com.google.gson.annotations.SerializedName;

public class PushCreateRequest {

    @SerializedName("platform")
    private final String platform = "ANDROID";

    @SerializedName("id")
    private final String id;

    @SerializedName("app_version")
    private final String appVersion;

    public PushCreateRequest(String id, String appVersion) {
        this.id = id;
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return "PushCreateRequest{" +
                "id='" + id + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
