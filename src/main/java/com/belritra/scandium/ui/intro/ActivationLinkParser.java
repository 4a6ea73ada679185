/*
 * Extracts an email and an auth token from a link path. The text after an /invitation/ or
 * /device_activation/ marker is Base64-decoded as UTF-8 and must split on a semicolon into exactly
 * two parts.
 */
package com.belritra.scandium.ui.intro;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class ActivationLinkParser {
    private boolean hasInvitation = false;
    private String email = null;
    private String authToken = null;

    /**
     * The invitation marker is tried first, and the device-activation marker only if that yields
     * no credentials. path must not be null.
     */
    public ActivationLinkParser(String path) {
        if (parsePayload(path, "/invitation/")) {
            hasInvitation = true;
        } else {
            parsePayload(path, "/device_activation/");
        }
    }

    public boolean hasCredentials() {
        return (email != null && authToken != null);
    }

    public boolean isInvitation() {
        return hasInvitation;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    private boolean parsePayload(String path, String prefix) {
        if (path.contains(prefix)) {
            try {
                byte[] data = Base64.decode(path.substring(path.indexOf(prefix) + prefix.length()), Base64.DEFAULT);
                String text = new String(data, "UTF-8");
                String[] emailAndToken = text.split("[;]");
                // For example, "a;b" gives email a and token b, while "a;b;c" and "a" are
                // rejected. split drops a trailing empty part, so "a;" fails as well.
                if (emailAndToken.length == 2) {
                    email = emailAndToken[0];
                    authToken = emailAndToken[1];
                    return true;
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
