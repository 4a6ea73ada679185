/*
 * NetworkMonitor that learns of connectivity changes from the system CONNECTIVITY_ACTION
 * broadcast. onStart registers the receiver and onStop unregisters it. Each matching broadcast
 * calls notifyListeners, which reports the current isConnected result. Both connection queries
 * read the ConnectivityManager's active network.
 */
package com.belritra.scandium.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BroadcastNetworkMonitor extends NetworkMonitor {
    private final ConnectivityManager connectivityManager;
    private final IntentFilter intentFilter;
    private final BroadcastReceiver receiver;

    public BroadcastNetworkMonitor(Context context) {
        super(context);

        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check discards any other
                // Intent sent directly to the receiver.
                if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    notifyListeners();
                }
            }
        };
    }

    // Connection State

    @Override
    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network (null) gives false; otherwise the network must be both connected and
        // available.
        return info != null && info.isConnected() && info.isAvailable();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo2() {
        return connectivityManager.getActiveNetworkInfo();
    }

    // NetworkMonitor

    @Override
    protected void onStart() {
        this.context.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // The base class calls this only after a matching onStart, so the receiver is always
        // registered when it is unregistered.
        this.context.unregisterReceiver(receiver);
    }
}
