/*
 * Reports network state to listeners registered per event and id. Each connection-type listener
 * gets a relay on a broadcast-based NetworkMonitor, which is started for the first such listener
 * and stopped after the last. On each connectivity change the relay reads the current type and
 * passes its lowercase name, such as "wifi" or "disconnected". Internet-status listeners share one
 * Handler polling loop that checks every 1500 ms and notifies them all only when the status
 * changes. Both statuses come from the same isConnected call.
 */
package com.belritra.scandium.net.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.network.ConnectionStateListener;
import com.belritra.scandium.network.NetworkMonitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkInfoService {

	/**
	 * Polling interval in milliseconds, as passed to Handler.postDelayed.
	 */
	public static final int INTERNET_STATUS_CHECK_EVERY = 1500;
	
	public interface StatusListener {

		void onStatusChange(String status);
		void onError(String error);
	}
	
	public enum Event {

		CONNECTION_STATUS_CHANGE("connectionStatusChange"),
		INTERNET_STATUS_CHANGE("internetStatusChange");
		
		private String name;
		
		private Event(String name) {
			this.name = name;
		}

		/**
		 * Matches the string given in the constructor, not the constant name:
		 * "internetStatusChange" gives INTERNET_STATUS_CHANGE, while "INTERNET_STATUS_CHANGE" or
		 * any unknown name gives null.
		 */
		public static Event getByName(String name) {

			for (Event event : values()) {
				if (event.name.equals(name)) {
					return event;
				}
			}
			return null;
		}
	};

	public enum ConnectionStatus {
		DISCONNECTED,
		CELLULAR,
		WIFI,
		OTHER
	};
	
	public enum InternetStatus {
		ONLINE, OFFLINE
	};

	final NetworkMonitor connectivity;
	final Map<Event, Map<String, StatusListener>> listenersByEvent = new HashMap<Event, Map<String, StatusListener>>();
	final Map<StatusListener, ConnectionStateListener> relayByListener = new HashMap<StatusListener, ConnectionStateListener>();
	/**
	 * Bound to the Looper of the thread that constructs the service, so polled checks and
	 * internet-status callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	private boolean polling = false;

	public NetworkInfoService(Context context) {
		connectivity = new BroadcastNetworkMonitor(context);
	}

	public ConnectionStatus getConnectionStatus() {
		ConnectionStatus connectionStatus;

		if (connectivity.isConnected()) {
			// Only WiFi and the two mobile types are named; every other active network type maps
			// to OTHER. The active network is read only after isConnected returns true.
			switch (connectivity.getActiveNetworkInfo2().getType()) {
			case ConnectivityManager.TYPE_WIFI:
				connectionStatus = ConnectionStatus.WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
				connectionStatus = ConnectionStatus.CELLULAR;
				break;
			default:
				connectionStatus = ConnectionStatus.OTHER;
			};
		} else {
			connectionStatus = ConnectionStatus.DISCONNECTED;
		}
		return connectionStatus;
	}

	public InternetStatus getInternetStatus() {
		return connectivity.isConnected() ? InternetStatus.ONLINE : InternetStatus.OFFLINE;
	}

	/**
	 * A repeated id for the same event is ignored, so the first listener for that id stays.
	 * Emptiness is tested before the final put, so the start steps run only for the event's first
	 * listener.
	 */
	public void addListener(Event event, String id, final StatusListener listener) {
		Map<String, StatusListener> listeners = listenersByEvent.get(event);
		if (listeners == null) {
			listeners = new HashMap<String, NetworkInfoService.StatusListener>();
			listenersByEvent.put(event, listeners);
		}
		if (listeners.containsKey(id)) {
			return;
		}
		
		switch (event) {
		case CONNECTION_STATUS_CHANGE:
			ConnectionStateListener relay = new ConnectionStateListener() {
				
				@Override
				public void onConnectionStateChanged(boolean connected) {
					ConnectionStatus status = getConnectionStatus();
					listener.onStatusChange(status.name().toLowerCase(Locale.US));
				}
			};
			
			// Keyed by the listener object so that removeListeners can find and detach this relay
			// later.
			this.relayByListener.put(listener, relay);
			
			// Connectivity listener
			connectivity.addListener(relay);
			
			if (listeners.isEmpty()) {
				connectivity.start();
			}
			break;

		case INTERNET_STATUS_CHANGE:
			
			if (listeners.isEmpty()) {
				// Stored before polling starts, so the first check already reaches it.
				listeners.put(id, listener);
				startInternetPolling();
			}
			break;
		}
		
		// For the internet event's first listener this repeats the earlier put and changes
		// nothing.
		listeners.put(id, listener);
	}
	
	/**
	 * Unregistered ids are skipped. Internet listeners have no relay and are only dropped from the
	 * map. Once the event has no listeners left, the monitor or the polling loop is stopped.
	 */
	public void removeListeners(Event event, String[] ids) {
		Map<String, StatusListener> listeners = listenersByEvent.get(event);
		if (listeners == null || listeners.isEmpty()) {
			return;
		}

		for (String id : ids) {
			StatusListener listener = listeners.get(id);
			if (listener == null) {
				continue;
			}
			listeners.remove(id);

			ConnectionStateListener relay = this.relayByListener.get(listener);
			if (relay == null) {
				continue;
			}
			
			this.relayByListener.remove(listener);

			this.connectivity.removeListener(relay);
		}
		
		switch (event) {
		case CONNECTION_STATUS_CHANGE:
			if (listeners.isEmpty()) {
				this.connectivity.stop();
			}
			break;
			
		case INTERNET_STATUS_CHANGE:
			if (listeners.isEmpty()) {
				stopInternetPolling();
			}
			break;
		}
	}
	
	private synchronized void startInternetPolling() {
		if (polling) {
			return;
		}
		
		// Starts as null, so the first check always notifies; an online device reports "online" at
		// once. The one-element array lets the anonymous Runnable update the value.
		final InternetStatus[] lastStatus = new InternetStatus[] {null};
		// Check the internet status periodically and notify on changes
		Runnable internetCheck = new Runnable() {
			
			@Override
			public void run() {
				// stopInternetPolling clears the flag and removes the posted callback; a check
				// that is already running exits here, which ends the loop.
				if (!polling) {
					return;
				}
				
				InternetStatus status = getInternetStatus();
				if (status != lastStatus[0]) {
					Map<String, StatusListener> listeners = listenersByEvent.get(Event.INTERNET_STATUS_CHANGE);
					if (listeners != null) {
						for (StatusListener listener : listeners.values()) {
							listener.onStatusChange(status.name().toLowerCase(Locale.US));
						}
					}
					lastStatus[0] = status;
				}
				if (polling) {
					// Reposts itself, so each check runs 1500 ms after the previous one ended.
					handler.postDelayed(this, INTERNET_STATUS_CHECK_EVERY);
				}
			}
		};
		
		this.polling = true;
		// The first check runs synchronously on the caller's thread; later ones run on the
		// handler.
		internetCheck.run();
	}

	private synchronized void stopInternetPolling() {
		if (polling) {
			polling = false;
			// Passing null removes every callback and message posted to this handler, including
			// the pending check.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
