package com.belritra.recognition;

/**
 * Callback through which the native layer delivers object tracking data.
 * 
 * <p>This class represents ScObjectTrackerCallback.
 */

public class NativeObjectTrackerCallback {
  /**
   * All events default to no-ops, so a subclass overrides only the ones it needs.
   */
  public void onObjectAppeared(long object) {}
  public void onObjectUpdated(long object) {}
  public void onObjectPredicted(int object_id,
                                long predicted_quadrilateral,
                                float delta_time) {}
  public void onObjectLost(int object_type, int object_id) {}
}
