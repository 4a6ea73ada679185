package com.belritra.scandium.net.clientcertificates;

import android.content.Context;

import com.belritra.scandium.auth.DevicePreferences;

/**
 * Certificate cache wrapper utility.
 * <p>
 * Will store the alias pointing to the user selected certificate.
 * The protocol, host and port are used as the key.
 */
public class ClientCertificateCache {

    public static final String PREFERENCES_CLIENT_CERTIFICATES = "com.belritra.scandium.net.clientcertificates.ClientCertificateCache.PREFERENCES_CLIENT_CERTIFICATES";

    private final DevicePreferences certificateStore;
    private String alias = "";

    public ClientCertificateCache(Context context, String protocol, String host, Integer port) {

        // Key is protocol:host:port, with a null host as empty and a null port as -1; e.g.
        // "https", null, null gives "https::-1".
        this.alias = protocol + ":" + (host == null ? "" : host) + ":" + (port == null ? -1 : port);
        this.certificateStore = new DevicePreferences(context);

    }

    public String getAlias() {

        return certificateStore.getString(PREFERENCES_CLIENT_CERTIFICATES, alias);

    }

    public void removeAlias() {

        // Clears the entry by storing null under the same key.
        storeAlias(null);

    }

    public void storeAlias(String value) {

        certificateStore.putValue(PREFERENCES_CLIENT_CERTIFICATES, alias, value);

    }

}
