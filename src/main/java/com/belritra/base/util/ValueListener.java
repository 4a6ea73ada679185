package com.belritra.base.util;

/**
 * This interface is the listener to a ObservableValue.
 *
 * @param <T> Type of the observed value.
 */
public interface ValueListener<T> {
  /**
   * Called when the observed value changed.
   *
   * This will be called immediately when the listener is added to a ObservableValue with the current value in both parameters.
   * It will also be called each time a change is made to the ObservableValue.
   *
   * The listener is called in the thread where the value is changed.
   *
   * @param oldValue The last known value of this ObservableValue, before newValue.
   * @param newValue The current value of the observed ObservableValue.
   */
  public void onValueChanged(T oldValue, T newValue);
}
