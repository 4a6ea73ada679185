/*
 * Tracks a gesture of two or more fingers by their average position and reports movement since the
 * last accepted move. A gesture starts when at least two pointers are down, and ends on UP,
 * CANCEL, DOWN, a pointer being added or lifted, or fewer than two pointers. getDeltaX and
 * getDeltaY give the offset from the last move the listener accepted.
 */
package com.belritra.scandium.annotation;

import android.view.MotionEvent;

public class PanZoomTracker {
  private final PanZoomListener listener;

  /**
   * The position at the last move the listener accepted, or the reset point after a pointer
   * change.
   */
  private float lastX;
  private float lastY;

  /**
   * Despite the name, this holds the newest average position once a move arrives; deltas are
   * startX minus lastX.
   */
  private float startX;
  private float startY;
  private boolean tracking;

  public PanZoomTracker(PanZoomListener listener){
    this.listener = listener;
  }

  public interface PanZoomListener {
    boolean onBegin(PanZoomTracker tracker);
    boolean onMove(PanZoomTracker tracker);
    void onEnd(PanZoomTracker tracker);
  }

  public static class NoOpPanZoomListener implements PanZoomListener {

    @Override
    public boolean onBegin(PanZoomTracker tracker) {
      return true;
    }

    @Override
    public boolean onMove(PanZoomTracker tracker) {
      return false;
    }

    @Override
    public void onEnd(PanZoomTracker tracker) {
    }
  }

  public boolean onTouchEvent(MotionEvent event) {
    int actionMasked = event.getActionMasked();
    boolean pointerChanged = (actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_POINTER_DOWN);
    boolean done = (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL);

    // DOWN or UP/CANCEL ends any running gesture. UP/CANCEL then returns at once, before the
    // averaging that follows.
    if (actionMasked == MotionEvent.ACTION_DOWN || done) {
      if (tracking) {
        listener.onEnd(this);
        tracking = false;
      }

      if (done){
        return true;
      }
    }
    boolean pointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP;
    // A lifted pointer is left out of the average position.
    int changedPointer = pointerUp ? event.getActionIndex() : -1;
    int pointerCount = event.getPointerCount();

    float averageArrayX = 0;
    float averageArrayY = 0;

    for (int pointer = 0; pointer < pointerCount; pointer++) {
      if(changedPointer != pointer) {
        averageArrayX += event.getX(pointer);
        averageArrayY += event.getY(pointer);
      }
    }

    int usedPointerCount = pointerUp ? pointerCount - 1 : pointerCount;
    averageArrayX /= usedPointerCount;
    averageArrayY /= usedPointerCount;

    // A pointer change ends the gesture, so the listener never sees the average jump when a finger
    // is added or removed.
    if (tracking && ((pointerCount < 2) || (pointerChanged))){
      listener.onEnd(this);
      tracking = false;
    }

    // Resetting both start and last makes the delta zero, so the next move measures only from the
    // new finger set.
    if (pointerChanged){
      startX = averageArrayX;
      lastX = averageArrayX;

      startY = averageArrayY;
      lastY = averageArrayY;
    }

    // Starts a new gesture whenever two or more pointers are counted, including on the POINTER_UP
    // that just ended one; the listener's onBegin result decides whether tracking actually starts.
    if (!tracking && pointerCount >= 2) {
      startX = averageArrayX;
      startY = averageArrayY;
      tracking = listener.onBegin(this);
    }

    if (actionMasked == MotionEvent.ACTION_MOVE) {
      startX = averageArrayX;
      startY = averageArrayY;

      boolean result = true;

      if(tracking){
        result = listener.onMove(this);
      }

      // last moves forward only when the move is accepted or nothing is tracking. If the listener
      // refuses, movement keeps adding up: from last (50,0), refused moves to (60,0) and then
      // (70,0) give a delta of 20.
      if(result){
        lastX = startX;
        lastY = startY;
      }
    }
    return true;
  }

  /**
   * Euclidean length of the current delta; for example, a delta of (3,4) gives 5.
   */
  public float getDistance(){
      float dx = getDeltaX();
      float dy = getDeltaY();
      return (float)Math.sqrt(dx*dx + dy*dy);
  }

  public float getDeltaX(){
    return startX - lastX;
  }

  public float getDeltaY(){
    return startY - lastY;
  }
}
