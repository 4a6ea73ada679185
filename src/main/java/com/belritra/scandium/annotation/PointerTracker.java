/*
 * Collects the positions of a single-finger drag and offers them to a listener in batches. A drag
 * starts on ACTION_DOWN if onBegin returns true, adds a point on each move, and ends on UP,
 * CANCEL, a new DOWN, or any pointer being added or lifted. isMultiTouch reports whether a second
 * finger ended the drag, and the point list keeps growing until the listener accepts it.
 */
package com.belritra.scandium.annotation;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class PointerTracker {

  /**
   * Null until the first ACTION_DOWN, then a fresh list for each drag. getPoints returns this same
   * list, so changes made by the listener show up here.
   */
  private List<PointF> points;
  /**
   * Set to true only when a drag ends with more than one pointer down; reset on each new
   * ACTION_DOWN.
   */
  private boolean multiTouch = false;
  private boolean moving;
  private final PointerListener listener;

  public PointerTracker(PointerListener listener){
    this.listener = listener;
  }

  public interface PointerListener {
    boolean onBegin(PointerTracker tracker);
    boolean onMove(PointerTracker tracker);
    void onEnd(PointerTracker tracker);
  }

  public static class NoOpPointerListener implements PointerListener {

    @Override
    public boolean onBegin(PointerTracker tracker) {
      return true;
    }

    @Override
    public boolean onMove(PointerTracker tracker) {
      return false;
    }

    @Override
    public void onEnd(PointerTracker tracker) {
    }
  }

  public boolean onTouchEvent(MotionEvent event) {
    int actionMasked = event.getActionMasked();
    boolean done = (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL);

    // A new DOWN or an UP/CANCEL ends any running drag. UP/CANCEL returns right away, so the list
    // from the ended drag stays readable in onEnd.
    if (actionMasked == MotionEvent.ACTION_DOWN || done) {
      if (moving) {
        listener.onEnd(this);
        moving = false;
      }

      if (done){
        return true;
      }
    }
    boolean pointerChanged = actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_POINTER_DOWN;
    int pointerCount = event.getPointerCount();

    // Runs for any event except a DOWN that starts a new drag. When no drag is running, neither
    // inner branch matches, so these events are ignored.
    if (moving || actionMasked != MotionEvent.ACTION_DOWN) {
      // A second finger ends the drag at once. Extra pointers never add points; only the
      // single-finger path records positions.
      if (moving && ((pointerCount > 1) || (pointerChanged))) {
        multiTouch = pointerCount > 1;
        listener.onEnd(this);
        moving = false;
      } else if (moving && actionMasked == MotionEvent.ACTION_MOVE) {
        // getX() and getY() without an index read the first pointer, which is the only one down at
        // this point.
        points.add(new PointF(event.getX(), event.getY()));
        boolean result = true;
        if (moving) {
          result = listener.onMove(this);
        }

        // Points are cleared only after the listener accepts them, so a refusing listener keeps
        // seeing the whole drag. This is what lets the dispatcher's thresholds count points and
        // distance from the start.
        if (result) {
          points.clear();
        }
      }
    } else {
      // Starts the list with the touch-down point, so a tap that ends without moving still has one
      // point.
      points = new ArrayList<>();

      points.add(new PointF(event.getX(), event.getY()));
      multiTouch = false;
      moving = listener.onBegin(this);
    }
    return true;
  }

  public boolean isMultiTouch(){
    return multiTouch;
  }

  public List<PointF> getPoints(){
    return points;
  }

  /**
   * Distance between the first and last collected point, not the length of the path. It is 0 when
   * the list is null or holds fewer than two points.
   */
  public float getDistance(){
    float distanceSquared = 0;

    if (points != null && points.size() > 1){
      float dx = points.get(points.size() - 1).x -  points.get(0).x;
      float dy = points.get(points.size() - 1).y -  points.get(0).y;
      distanceSquared = dx * dx + dy * dy;
    }

    return (float) Math.sqrt(distanceSquared);
  }
}
