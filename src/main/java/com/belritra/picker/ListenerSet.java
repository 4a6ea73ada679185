package com.belritra.picker;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Listeners are held only weakly, so a listener with no other strong reference can drop out and
 * the registrant must keep it alive. Adding the same listener twice keeps a single entry.
 */
public class ListenerSet<L> {
	/** the listeners */
	private WeakHashMap<L, Boolean> listeners = new WeakHashMap<L, Boolean>();
	
	/**
	 * Add a listener.
	 * 
	 * @param listener The listener to add.
	 */
	public void addListener(L listener) {
			listeners.put(listener, Boolean.TRUE);
	}
	
	/**
	 * Remove a listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeListener(L listener) {
			listeners.remove(listener);
	}
	
	/**
	 * Remove all listeners. 
	 */
	public void clearListeners() {
			listeners.clear();
	}
	
	public boolean isEmpty() {
			return listeners.isEmpty();
	}
	
	public List<L> getListeners() {
		List<L> listenersList = new ArrayList<L>(); // copies the current keys of the WeakHashMap
			for (L listener : listeners.keySet()) {
				// WeakHashMap admits a null key, which is skipped here. The returned list is new,
				// so callers may add or remove listeners while iterating it.
				if (listener != null) {
					listenersList.add(listener);
				}
			}
		return listenersList; 
	}
}
