/*
 * Holds the device's credentials and account details, which Gson maps from the backend's JSON
 * through the SerializedName keys. Customer, group, name, team name and the trial flag can be
 * changed after construction. Email and token cannot. Two instances are compared with the static
 * equals, which works on their toString text.
 */
package com.belritra.scandium.backend.dto;

import com.google.gson.annotations.SerializedName;

public class DeviceAccess {

    public enum Group {
        DEVELOPMENT,
        TESTING,
        @Deprecated STAGING,
        PRODUCTION
    }

    /**
     * Null-safe comparison: two nulls are equal and a single null is not. Otherwise the instances
     * match when their toString outputs are identical, and that text covers all seven fields,
     * including the token.
     */
    public static boolean equals(DeviceAccess a, DeviceAccess b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        DeviceAccess d = (DeviceAccess) a;
        DeviceAccess that = (DeviceAccess) b;
        return d.toString().equals(that.toString());
    }

    @SerializedName("email")
    private String email;

    @SerializedName("token")
    private String token;

    @SerializedName("customer")
    private String customer;

    @SerializedName("group")
    private Group group;

    @SerializedName("name")
    private String name;

    @SerializedName("teamName")
    private String teamName;

    /**
     * Boxed so that a missing "isTrialExpired" key leaves null rather than false.
     */
    @SerializedName("isTrialExpired")
    private Boolean trialExpired;

    public DeviceAccess(String email, String token, String customer, Group group, String name,
                        String teamName, Boolean trialExpired) {
        this.email = email;
        this.token = token;
        this.customer = customer;
        this.group = group;
        this.name = name;
        this.teamName = teamName;
        this.trialExpired = trialExpired;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Boolean isTrialExpired() {
        // A null flag, as when the key was absent, reads as false.
        return trialExpired == null? false : trialExpired;
    }

    public void setIsTrialExpired(boolean trialExpired) {
        this.trialExpired = trialExpired;
    }

    @Override
    public String toString() {
        return "DeviceAccess{" +
                "email='" + email + '\'' +
                ", token='" + token +
                ", customer='" + customer + '\'' +
                ", group=" + group +
                ", name='" + name + '\'' +
                ", teamName='" + teamName +'\'' +
                ", isTrialExpired=" + trialExpired +
                '}';
    }
}
