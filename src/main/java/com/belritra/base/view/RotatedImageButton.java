/*
 * Draws a StateImageButton turned by a fixed angle, swapping its measured width and height when
 * the angle is non-zero so the parent lays out a box that fits the turned image.
 */
package com.belritra.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import com.belritra.base.geometry.Placement;

@SuppressLint("ViewConstructor")
public class RotatedImageButton extends StateImageButton {
  private int rotation = 0;

  public RotatedImageButton(Context context, Placement rect, int rotation) {
    super(context, rect);
    this.rotation = rotation;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (rotation != 0) {
      // Any non-zero rotation is treated as a quarter turn here, so only the two sizes are
      // swapped.
      setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if (rotation != 0) {
      // The save, translate and rotate apply to everything the superclass draws; the matching
      // restore keeps later drawing on this canvas unaffected.
      canvas.save();
      canvas.translate(0, getWidth());
      canvas.rotate(rotation, 0, 0);
    }
    super.draw(canvas);
    if (rotation != 0) {
      canvas.restore();
    }
  }
}
