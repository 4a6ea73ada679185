/*
 * Wraps a GoogleApiClient built for LocationServices and tracks its state in four values. connect
 * acts only from DISCONNECTED or DISCONNECTED_WILL_RECONNECT; disconnect acts from any other
 * state. A suspension moves to CONNECTING. A failure schedules one connect attempt 5000 ms later,
 * skipped if disconnect ran in the meantime. Subclasses get onConnectionReady after each
 * successful connection.
 */
package com.belritra.scandium.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.belritra.scandium.logging.Logger;

public abstract class PlayServicesService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public enum ConnectionState {
		DISCONNECTED,
		DISCONNECTED_WILL_RECONNECT,
		CONNECTING,
		CONNECTED
	};

	private final GoogleApiClient client;
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;

	protected PlayServicesService(Context context) {
		// connect to location access
		client = new GoogleApiClient.Builder(context)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}

	protected GoogleApiClient getClient() {
		return client;
	}

	protected ConnectionState getConnectionState() {
		return connectionState;
	}

	protected void connect() {
		synchronized (this) {
			if (connectionState == ConnectionState.DISCONNECTED 
					|| 
				connectionState == ConnectionState.DISCONNECTED_WILL_RECONNECT) {

				// Set before client.connect, so a second connect call in the meantime finds
				// CONNECTING and does nothing.
				connectionState = ConnectionState.CONNECTING;
				client.connect();
				Logger.info("PlayServicesService", "Connecting");
			}
		}
	}
	
	protected void disconnect() {
		synchronized (this) {
			if (connectionState != ConnectionState.DISCONNECTED) {
				client.disconnect();
				connectionState = ConnectionState.DISCONNECTED;
				Logger.info("PlayServicesService", "Disconnecting");
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		synchronized (this) {
			connectionState = ConnectionState.CONNECTED;
		}

		Logger.info("PlayServicesService", "Connection established");
		// Called outside the synchronized block, so subclass work does not hold this object's
		// lock.
		onConnectionReady();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		synchronized (this) {
			connectionState = ConnectionState.CONNECTING;
		}
		Logger.warn("PlayServicesService", "Connection suspended - automatic reconnection");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		synchronized (this) {
			connectionState = ConnectionState.DISCONNECTED_WILL_RECONNECT;
		}
		Logger.warn("PlayServicesService", "Connection failed - reconnecting in 5s");
		
		// The Handler uses the Looper of the thread that delivers the failure.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Read without the lock, but connect checks again under it. If disconnect has set
				// DISCONNECTED, the retry does nothing.
				if (connectionState == ConnectionState.DISCONNECTED_WILL_RECONNECT) {
					connect();
				}
			}
		}, 5000);
	}

	protected abstract void onConnectionReady();

}
