/*
 * Holds the four string fields that Gson reads from a successful authentication reply: token,
 * customer, group and email. There are no setters or constructor arguments, so Gson fills the
 * fields by reflection. Any key absent from the JSON leaves its field null.
 */
package com.belritra.scandium.backend.auth;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResponse {
    @SerializedName("token")
    private String token;

    @SerializedName("customer")
    private String customer;

    @SerializedName("group")
    private String group;

    @SerializedName("email")
    private String email;

    public String getToken() {
        return token;
    }

    public String getCustomer() {
        return customer;
    }

    public String getGroup() {
        return group;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "AuthenticationResponse{" +
                "token='" + token + '\'' +
                ", customer='" + customer + '\'' +
                ", group='" + group + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
