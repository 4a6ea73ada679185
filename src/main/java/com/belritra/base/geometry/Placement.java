/*
 * Holds a mutable box: a float top-left offset and an integer width and height, all in public
 * fields.
 */
package com.belritra.base.geometry;

public class Placement {
  public float offsetX;
  public float offsetY;
  public int width;
  public int height;

  public Placement(float offsetX, float offsetY, int width, int height) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.width = width;
    this.height = height;
  }
}
