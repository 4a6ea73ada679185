package com.belritra.recognition;

import java.util.HashMap;
import java.util.Map;

/** Objects tracker for Barcodes.
 *
 * Receives tracked objects from the native layer and keeps the currently
 * tracked barcodes available to the application.
 */
public class ObjectTracker extends NativeHandle {

    // All tracking state is static and therefore shared between all trackers.
    static private Map<Long, TrackedBarcode> trackedBarcodes = new HashMap<Long, TrackedBarcode>();
    /**
     * Holds the first recognized barcode for each id, so later unrecognized updates can reuse its
     * data. Entries are removed only by clear(), not when a track is lost.
     */
    static private Map<Long, Barcode> barcodesById = new HashMap<Long, Barcode>();
    /**
     * Records whether each id was last recorded as recognized. An entry is dropped when its track
     * is lost.
     */
    static private Map<Long, Boolean> recognizedById = new HashMap<Long, Boolean>();
    /**
     * Set when an id is recognized for the first time. didSeeNewTrackThenReset reads and clears
     * it.
     */
    static private boolean newTrackSeen = false;

    // Construct the NativeObjectTrackerCallback and provide the
    // managed view to the application layer
    private  static NativeObjectTrackerCallback callback = new NativeObjectTrackerCallback() {
      @Override
      synchronized public void onObjectAppeared(long object) {
          handleTrackedObject(object);
        }

      @Override
      synchronized public void onObjectUpdated(long object) {
          handleTrackedObject(object);
        }

      private void handleTrackedObject(long object) {
          TrackedObject obj = new TrackedObject(object);
          if (obj.getType() == TrackedObject.TRACKED_OBJECT_TYPE_BARCODE) {
              TrackedBarcode tracked_barcode = new TrackedBarcode(obj);
              boolean isRecognized = tracked_barcode.isRecognized();
              if (isRecognized) {
                  // Only the first recognition of an id counts as a new track; later recognitions
                  // leave the stored barcode as it is.
                  if (!barcodesById.containsKey(tracked_barcode.getId())) {
                      barcodesById.put(tracked_barcode.getId(), tracked_barcode);
                      newTrackSeen = true;
                  }
              } else {
                  Barcode previous_barcode = barcodesById.get(tracked_barcode.getId());
                  if (previous_barcode != null) {
                      // An unrecognized update for an id that was recognized earlier is rebuilt
                      // from the stored barcode.
                      tracked_barcode = new TrackedBarcode(obj, previous_barcode);
                  }
              }
              if (!recognizedById.containsKey(tracked_barcode.getId())) {
                  // On the first sighting of an id there is no previous state to animate from.
                  tracked_barcode.setAnimateFromPreviousToNextState(false);
                  recognizedById.put(tracked_barcode.getId(), isRecognized);
              } else {
                  boolean previouslyRecognized = recognizedById.get(tracked_barcode.getId()).booleanValue();
                  // The recorded state changes only while it is still false, so once an id is
                  // recognized it stays recognized until the track is lost. An update that
                  // switches to recognized is not animated.
                  if (!previouslyRecognized) {
                      tracked_barcode.setAnimateFromPreviousToNextState(!isRecognized);
                      recognizedById.put(tracked_barcode.getId(), isRecognized);
                  } else {
                      tracked_barcode.setAnimateFromPreviousToNextState(true);
                  }
              }
              trackedBarcodes.put(obj.getId(), tracked_barcode);
          }
      }

      @Override
      synchronized public void onObjectPredicted(int object_id,
              long predicted_quadrilateral,
              float delta_time) {
          // Object ids are widened to long to match the map keys. Predictions for ids that are not
          // tracked are dropped.
          TrackedBarcode tracked_barcode = trackedBarcodes.get((long) object_id);
          if (tracked_barcode != null) {
              tracked_barcode.setPredictedLocation(new Quadrilateral(predicted_quadrilateral));
              tracked_barcode.setDeltaTimeSeconds(delta_time);
          }
      }

      @Override
      synchronized public void onObjectLost(int object_type, int object_id) {
          if (object_type == TrackedObject.TRACKED_OBJECT_TYPE_BARCODE) {
              trackedBarcodes.remove((long) object_id);
              recognizedById.remove((long) object_id);
          }
      }
    };


    public  ObjectTracker(RecognitionContext context) {
        // The native tracker receives the shared static callback, so all trackers write into the
        // same maps.
        super(Native.sc_object_tracker_new(context.getHandle(), callback));
    }

    /** Return the currently tracked barcodes */
    synchronized public  Map<Long, TrackedBarcode> getTrackedBarcodes() {
        // Returns a copy of the shared map; later callbacks do not change the returned map.
        synchronized (callback) {
            return new HashMap<Long, TrackedBarcode>(trackedBarcodes);
        }
    }

    /** Check if the tracker has seen new tracks since last check.
     *
     *  The flag is reset after every call of this method, e.g.
     *  if you do this check once per frame then the method tells
     *  you if there are new barcode tracks in the last frame.
     */
    public boolean didSeeNewTrackThenReset() {
        synchronized (callback) {
            boolean result = newTrackSeen;
            newTrackSeen = false;
            return result;
        }
    }

    /** Check if the tracker is enabled.
     */
    public boolean isEnabled() {
        return Native.sc_object_tracker_is_enabled(handle) == 1;
    }

    /** Enable or disable the tracker.
     *
     *  The tracked barcodes are cleared if the enabled state changes.
     */
    public void setEnabled(boolean enabled) {
        final int enabled_int = enabled ? 1 : 0;
        // The comparison happens before the native state is set, so the map is cleared only on an
        // actual change.
        if (enabled_int != Native.sc_object_tracker_is_enabled(handle)) {
            synchronized (callback) {
                trackedBarcodes.clear();
            }
        }
        Native.sc_object_tracker_set_enabled(handle, enabled_int);
    }

    /**
     * Clear the previously tracked objects
     */
    public void clear() {
        // recognizedById is left untouched, so ids that are still tracked keep their recognized
        // state.
        synchronized (callback) {
            trackedBarcodes.clear();
            barcodesById.clear();
            newTrackSeen = false;
        }
    }

    @Override
    protected void release(long handle) {
        Native.sc_object_tracker_release(handle);
    }

}
