/*
 * Holds the profile, account and device fields returned by the device getInfo call, with
 * SerializedName setting each JSON key. The constructor copies the caller's values and pulls OS
 * version, device id and model from a DeviceInfo, while toString prints a subset of the fields.
 */
package com.belritra.scandium.deviceinfo.response;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.logging.DeviceInfo;
import com.belritra.scandium.marker.Marker2;

import java.util.List;
import java.util.Locale;

/**
 * Response of the device getInfo call, serialized to JSON.
 */
public class DeviceInfoResponse implements Marker2 {

    @SerializedName("platform")
    private String platform = "ANDROID";

    @SerializedName("email")
    private String email;
    @SerializedName("invitationEmail")
    private String invitationEmail;
    @SerializedName("group")
    private String group;

    @SerializedName("customerName")
    private String customerName;
    @SerializedName("userGroups")
    private List<String> userGroups;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("teamName")
    private String teamName;
    /**
     * Serialized under the key name, not deviceName.
     */
    @SerializedName("name")
    private String deviceName;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceModel")
    private String deviceModel;



    public DeviceInfoResponse(String customer, List<String> userGroups,
                              String firstName, String lastName, String email, DeviceAccess.Group group,
                              String teamName, String deviceName, DeviceInfo info) {
        this.email = email;
        // The same email is written to both email and invitationEmail.
        this.invitationEmail = email;

        // group must be non-null; its enum constant name is lowercased with Locale.US, so a
        // constant named X_Y becomes x_y whatever the device locale, avoiding rules such as the
        // Turkish dotless i.
        this.group = group.name().toLowerCase(Locale.US);
        this.customerName = customer;
        this.userGroups = userGroups;
        this.firstName = firstName;
        this.lastName = lastName;
        this.teamName = teamName;
        this.deviceName = deviceName;

        // info must be non-null; deviceModel takes the value of getDevice().
        this.osVersion = info.getOsVersion();
        this.deviceId = info.getDeviceId();
        this.deviceModel = info.getDevice();
    }


    @Override
    public String toString() {
        // Leaves out email, userGroups, firstName and lastName.
        return "DeviceInfoResponse{" +
                "platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", invitationEmail='" + invitationEmail + '\'' +
                ", group='" + group + '\'' +
                ", customerName='" + customerName + '\'' +
                ", teamName='" + teamName + '\'' +
                ", name='" + deviceName + '\'' +
                '}';
    }
}
