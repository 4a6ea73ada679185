/*
 * Turns raw touch events into pan/zoom or drawing gestures for a set of listeners. Every event
 * goes to a ScaleGestureDetector, a PanZoomTracker and a PointerTracker. One shared gestureState
 * decides which of them may pass events on: the first to cross its threshold claims the gesture,
 * and the others are ignored until a tracker ends and the state returns to NONE. A single-finger
 * tap that never crosses a threshold is still delivered as a short drawing interaction.
 */
package com.belritra.scandium.annotation;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.HashSet;
import java.util.Set;

public class GestureDispatcher {
  private enum GestureState {NONE, PAN_OR_ZOOM, INTERACT}

  /**
   * Shared by all three inner listeners. Only one kind of gesture is forwarded at a time, and it
   * resets to NONE whenever any tracker ends.
   */
  private GestureState gestureState = GestureState.NONE;

  /**
   * A HashSet, so adding the same listener twice has no effect and callbacks are not made in
   * insertion order.
   */
  private Set<GestureListener> listeners = new HashSet<>();

  ScaleGestureDetector scaleDetector;
  PanZoomTracker panZoomTracker;
  PointerTracker pointerTracker;


  public GestureDispatcher(Context context){
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    panZoomTracker = new PanZoomTracker(new PanZoomGestureListener());
    pointerTracker = new PointerTracker(new MultiTouchListener());
  }

  public void addListener(GestureListener listener){
    this.listeners.add(listener);
  }

  /**
   * All three detectors see every event, in this order. The method always returns true, whether or
   * not a listener acted.
   */
  public boolean onTouchEvent(MotionEvent event){
    scaleDetector.onTouchEvent(event);
    panZoomTracker.onTouchEvent(event);
    pointerTracker.onTouchEvent(event);
    return true;
  }

  private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // A zoom claims the gesture only when the scale factor is more than 0.07 away from 1. For
      // example, 1.08 claims it, while 0.95 does not.
      if (gestureState == GestureState.NONE && Math.abs(detector.getScaleFactor() -  1.0f)  > 0.07){
        gestureState = GestureState.PAN_OR_ZOOM;
      }

      boolean result = false;
      if (gestureState == GestureState.PAN_OR_ZOOM) {
        for (GestureListener listener : listeners){
          // result is true if any listener returned true; the detector uses that to decide whether
          // to reset its reference scale.
          result |= listener.onZoom(new PointF(detector.getFocusX(), detector.getFocusY()), detector.getScaleFactor());
        }
      }
      return result;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      gestureState = GestureState.NONE;
    }
  }

  private class PanZoomGestureListener extends PanZoomTracker.NoOpPanZoomListener {
    @Override
    public boolean onBegin(PanZoomTracker tracker) {
      return true;
    }

    @Override
    public boolean onMove(PanZoomTracker tracker) {
      // A pan claims the gesture once the averaged finger position has moved more than 40 pixels.
      // Because onMove returns false until then, the tracker keeps its old reference point and the
      // distance builds up from where the gesture began.
      if (gestureState == GestureState.NONE && tracker.getDistance() > 40){
        gestureState = GestureState.PAN_OR_ZOOM;
      }

      boolean result = false;
      if (gestureState == GestureState.PAN_OR_ZOOM){
        for (GestureListener listener : listeners) {
          result |= listener.onPanZoom(tracker.getDeltaX(), tracker.getDeltaY());
        }
      }
      return result;
    }

    @Override
    public void onEnd(PanZoomTracker tracker) {
      gestureState = GestureState.NONE;
    }
  }

  private class MultiTouchListener extends PointerTracker.NoOpPointerListener{

    @Override
    public boolean onBegin(PointerTracker tracker) {
      return true;
    }

    @Override
    public boolean onMove(PointerTracker tracker) {
      // A drawing claims the gesture after more than 10 collected points or more than 20 pixels
      // between the first and last point. For example, 11 points close together are enough; points
      // stay collected while onMove returns false.
      if (gestureState == GestureState.NONE && ( tracker.getPoints().size() > 10 || tracker.getDistance() > 20)){
        gestureState = GestureState.INTERACT;
        notifyInteractStart();
      }

      if (gestureState == GestureState.INTERACT) {
       // Once drawing is claimed, the points collected so far are sent to the listeners; if any
       // returns true, the tracker clears its list.
       return dispatchPoints(tracker);
      }

      return false;
    }

    @Override
    public void onEnd(PointerTracker tracker) {
      // Handles two cases: a single-finger touch that never claimed a gesture, which is treated as
      // a tap, and a drawing already in progress. A touch ended by a second finger with nothing
      // claimed is dropped.
      if ((gestureState == GestureState.NONE && !tracker.isMultiTouch()) || gestureState == GestureState.INTERACT){

        if (gestureState == GestureState.NONE) {
          // A tap never passed through onMove, so the start notification is sent here before its
          // points.
          notifyInteractStart();
        }

        dispatchPoints(tracker);
        // onInteractBegin is sent after the final points, which marks the end of the stroke for
        // the listeners.
        notifyInteractBegin();
      }

      // The state is reset even if another tracker had claimed the gesture.
      gestureState = GestureState.NONE;
    }

    /**
     * Every collected point goes to every listener through onPan, and the results are ORed
     * together.
     */
    private boolean dispatchPoints(PointerTracker tracker){
      boolean result = false;
      for (PointF point : tracker.getPoints()){
        for (GestureListener listener : listeners){
          result |= listener.onPan(point);
        }
      }
      return result;
    }

    private void notifyInteractStart(){
      for (GestureListener listener : listeners){
        listener.onInteractStart();
      }
    }

    private void notifyInteractBegin(){
      for (GestureListener listener : listeners){
        listener.onInteractBegin();
      }
    }

  }


  public interface GestureListener {
    boolean onPanZoom(float dx, float dy);
    boolean onPan(PointF point);
    boolean onZoom(PointF focus, float factor);
    boolean onInteractBegin();
    boolean onInteractStart();
  }

  /**
   * Base class for listeners that handle only some callbacks; every method returns false.
   */
  public static class NoOpGestureListener implements GestureListener {
    public boolean onPanZoom(float dx, float dy){
      return false;
    }

    public boolean onPan(PointF point){
      return false;
    }

    public boolean onZoom(PointF focus, float factor){
      return false;
    }

    public boolean onInteractBegin(){
      return false;
    }

    public boolean onInteractStart(){
      return false;
    }
  }

}
