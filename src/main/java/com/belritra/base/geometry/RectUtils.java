/*
 * Static helpers that place rectangles by their centres; each returns a new RectF and leaves the
 * input rectangle unchanged.
 */
package com.belritra.base.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Helper class for usual operations on the rectangles.
 */
public class RectUtils {
  public static PointF center(RectF rect) {
    return new PointF((rect.right + rect.left)/2.0f, (rect.bottom + rect.top)/2.0f);
  }

  /**
   * Keeps the centre of rect but takes the given size; e.g. rect (0,0,10,10) with width 4 and
   * height 2 gives (3,4,7,6).
   */
  public static RectF rectAroundCenter(RectF rect, float width, float height) {
    float width2 = width * 0.5f;
    float height2 = height * 0.5f;
    PointF center = center(rect);
    return new RectF(center.x - width2, center.y - height2, center.x + width2, center.y + height2);
  }

  /**
   * Keeps the size of rect but centres it on center; e.g. a 4x2 rect moved to (10,10) gives
   * (8,9,12,11).
   */
  public static RectF rectAt(RectF rect, PointF center) {
    float width2 = (rect.right - rect.left)/2.0f;
    float height2 = (rect.bottom - rect.top)/2.0f;
    return new RectF(center.x - width2, center.y - height2, center.x + width2, center.y + height2);
  }
}
