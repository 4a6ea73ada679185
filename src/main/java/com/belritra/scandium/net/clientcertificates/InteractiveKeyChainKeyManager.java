package com.belritra.scandium.net.clientcertificates;

import android.app.Activity;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import java.net.Socket;
import java.security.Principal;

/**
 * Key manager that pops up a dialog that allows for the client
 * certificate to be chosen by the user.
 * <p>
 * If an alias is passed to the constructor, it is used without asking the user.
 */
public class InteractiveKeyChainKeyManager extends KeyChainKeyManager {

    private final Activity activity;
    private final String host;
    private final int port;
    private final Object lock = new Object();
    private boolean aliasChosen;

    public InteractiveKeyChainKeyManager(Activity activity, String alias, String host, Integer port) {

        super(activity, alias);
        this.activity = activity;
        this.host = host;
        // port must not be null; unboxing it into the int field throws NullPointerException.
        this.port = port;

    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

        String chosenAlias;

        if (alias != null) {

            usedAlias = alias;
            chosenAlias = alias;
        } else {

            // Reset before asking, so an answer from an earlier handshake cannot end the wait
            // below.
            aliasChosen = false;
            // Returns at once; the answer arrives later in AliasResponse. The last alias used is
            // offered as the preselected choice.
            KeyChain.choosePrivateKeyAlias(activity, new AliasResponse(), null, null, host, port, usedAlias);

            synchronized (lock) {

                // Blocks the TLS handshake thread until the user answers. An interrupt ends the
                // wait and no client certificate is sent.
                while (!aliasChosen) {

                    try {

                        lock.wait();

                    } catch (final InterruptedException _e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }

                }

                // Null when the user dismissed the picker, so no client certificate is sent.
                chosenAlias = usedAlias;

            }

        }

        return chosenAlias;

    }

    private class AliasResponse implements KeyChainAliasCallback {

        @Override
        public void alias(final String _alias) {

            synchronized (lock) {

                // Set under the lock together with the alias, so the waiting thread sees both.
                aliasChosen = true;
                usedAlias = _alias;
                lock.notifyAll();

            }

        }

    }

}
