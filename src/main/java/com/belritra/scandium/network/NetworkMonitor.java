/*
 * Base for connectivity monitors: subclasses supply the connection queries and the onStart/onStop
 * hooks, and call notifyListeners when they see a change. start and stop run the hooks only when
 * the started state actually flips. notifyListeners fires only while started, passing one
 * isConnected value to every registered listener.
 */
package com.belritra.scandium.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkMonitor {
    private final List<ConnectionStateListener> listeners;
    /**
     * Keeps onStart and onStop paired: repeated start or stop calls do not run a hook twice.
     */
    private boolean started;

    protected final Context context;

    public NetworkMonitor(Context context) {
        this.listeners = new ArrayList<>();
        this.started = false;

        this.context = context;
    }

    // Connection State

    public abstract boolean isConnected();

    public abstract NetworkInfo getActiveNetworkInfo2();

    // Network Monitoring

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }

    public void addListener(ConnectionStateListener listener) {
        // No duplicate check: a listener added twice is notified twice, and each remove drops one
        // occurrence.
        this.listeners.add(listener);
    }

    public void removeListener(ConnectionStateListener listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public synchronized void start() {
        if(!this.started) {
            this.onStart();
            this.started = true;
        }
    }

    public synchronized void stop() {
        if(this.started) {
            this.onStop();
            this.started = false;
        }
    }

    // Protected

    protected void notifyListeners() {
        if(this.started) {
            // Computed once so every listener sees the same value for this change.
            boolean connected = isConnected();

            for(ConnectionStateListener listener: this.listeners) {
                listener.onConnectionStateChanged(connected);
            }
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();

}
