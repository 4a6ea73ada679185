/*
 * Callback that receives the connection state computed at each reported network change.
 */
package com.belritra.scandium.network;

public interface ConnectionStateListener {

    // General

    void onConnectionStateChanged(boolean isConnected);

}
