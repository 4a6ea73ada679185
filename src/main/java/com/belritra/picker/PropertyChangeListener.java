package com.belritra.picker;

/**
 * Callback interface for property changes.
 */
public interface PropertyChangeListener {
	
	/**
	 * Will be called each time a property is changed
	 * @param property Property key
	 * @param value Property value
	 */
	public void onPropertyChange(int property, int value);
	
}
