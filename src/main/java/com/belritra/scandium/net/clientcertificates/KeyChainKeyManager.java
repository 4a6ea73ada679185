/*
 * Supplies a TLS client certificate and private key from the Android KeyChain for an alias fixed
 * at construction. The handshake first calls chooseClientAlias, which returns that alias and
 * records it in usedAlias. It then asks getCertificateChain and getPrivateKey for the returned
 * alias. Server-side and alias-listing methods throw UnsupportedOperationException.
 */
package com.belritra.scandium.net.clientcertificates;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

/**
 * The key chain verification relies on the Android KeyChain.
 * <p>
 * Note that this class does not implement a selection dialog.
 */
public class KeyChainKeyManager extends X509ExtendedKeyManager {

    private final Context context;
    /**
     * Alias actually handed to the handshake. It stays null until chooseClientAlias picks one or
     * after resetUsedAlias, and a subclass also writes it once the user chooses.
     */
    protected String usedAlias;
    protected final String alias;

    public KeyChainKeyManager(Context context, String alias) {

        this.context = context;
        this.alias = alias;

    }

    public void resetUsedAlias() {

        usedAlias = null;

    }

    public String getUsedAlias() {

        return usedAlias;

    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

        // With a null alias nothing is recorded and null is returned, so no client certificate is
        // offered.
        if (alias != null) {

            usedAlias = alias;
        }

        return alias;

    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {

        throw new UnsupportedOperationException();

    }

    @Override
    public X509Certificate[] getCertificateChain(String chosenAlias) {


        X509Certificate[] certificateChain = null;

        try {
            certificateChain = KeyChain.getCertificateChain(context, chosenAlias);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it, and the method then
            // returns null.
            Thread.currentThread().interrupt();
        } catch (KeyChainException e) {
            // A KeyChain failure here propagates as an unchecked exception, unlike in
            // getPrivateKey.
            throw new RuntimeException(e);
        }

        if (certificateChain == null) {

            return null;
        }

        return certificateChain;

    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {

        throw new UnsupportedOperationException();

    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {

        throw new UnsupportedOperationException();

    }

    @Override
    public PrivateKey getPrivateKey(String chosenAlias) {

        PrivateKey privateKey = null;

        try {

            // KeyChainException and AssertionError are swallowed, so a failed lookup yields null
            // instead of throwing.
            privateKey = KeyChain.getPrivateKey(context, chosenAlias);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (KeyChainException e) {
            // Ignore
        } catch (AssertionError e) {
            // Ignore
        }

        return privateKey;

    }

}
