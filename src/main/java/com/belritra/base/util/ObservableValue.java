package com.belritra.base.util;

import java.util.ArrayList;

/**
 * This class represents a mutable value that can be observed at any time.
 *
 * To observe changes made to a value, use addListener.
 * A listener can be removed with removeListener.
 * A listener will be called when addListener is called and each time a change is made to the value.
 *
 * Observers are notified in the thread where the value is changed.
 * Changes made whithin an observer will cause a recursion.
 *
 * A value is observed through a strong reference.
 * 
 * @param <T> Type of the value we want to be observable
 *            Most common types of T will be Boolean or Integer.
 */

public class ObservableValue<T> {
  private final ArrayList<ValueListener<T>> listeners = new ArrayList<ValueListener<T>>();
  private T value;

  /**
   * Initialize the ObservableValue with the given value.
   */
  public ObservableValue(T value) {
    this.value = value;
  }

  /**
   * Add a listener which will be notified about changes made to this ObservableValue.
   * The given listener will be called immediately with the current value of the ObservableValue and again on each change.
   *
   * The given listener will be kept strongly.
   * It should be removed at the proper time using removeListener.
   *
   * @param listener The listener to add.
   * @return Whether the listener was added, false if it was already registered.
   */
  public boolean addListener(ValueListener<T> listener) {
    synchronized (listeners) {
      for (ValueListener<T> l : listeners) {
        // Duplicates are detected by identity, whereas removeListener goes through
        // ArrayList.remove and equals.
        if (l == listener) { return false; }
      }
      listeners.add(listener);
      // Called while holding the lock, with the current value as both old and new.
      listener.onValueChanged(value, value);
      return true;
    }
  }

  /**
   * Remove a listener previously added and which will not be notified anymore about changes made to the value.
   *
   * @param listener The listener to remove.
   * @return Whether or not such a listener existed before.
   */
  public boolean removeListener(ValueListener<T> listener) {
    synchronized (listeners) {
      return listeners.remove(listener);
    }
  }

  /**
   * Change the current value of this ObservableValue.
   * The listeners will be notified on the calling thread.
   */
  public void setValue(T newValue) {
    // Equal values, by equals or both null, notify nobody.
    if ((newValue == null && value == null) || (newValue != null && value != null && newValue.equals(value))) { return; }

    T oldValue = value;
    value = newValue;
    // Listeners run on the caller's thread inside the lock, over a copy of the list; one that adds or
    // removes listeners on that thread does not affect the listeners notified for this change.
    synchronized (listeners) {
      for (ValueListener<T> listener : new ArrayList<ValueListener<T>>(listeners)) {
        listener.onValueChanged(oldValue, newValue);
      }
    }
  }

  /**
   * Get the current value of this ObservableValue.
   * Note that it can be modified at any moment by a concurrent thread.
   */
  public T getValue() {
    return value;
  }
}
