package com.belritra.base.display;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * This class is a helper class to contain all the operations that can
 * be made related to the display.
 */
public class DisplayUtils {

  /**
   * Filled from the first context passed to dpToPx and never refreshed afterwards.
   */
  private static Float cachedDensity = null;

  /**
   * Convert a distance in dp units into px units.
   * 
   * @param context
   * @param px distance in dp units.
   * @return Distance in px units.
   */
  public static int dpToPx(Context context, int px) {
    if (cachedDensity == null) {
      cachedDensity  = context.getResources().getDisplayMetrics().density;
    }
    // Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density 1.5 gives
    // 4.5 + 0.5 = 5 px.
    return (int) (px * cachedDensity + 0.5f);
  }

  /**
   * This method return the display rotation in degrees relative to the
   * natural rotation.
   * 
   * @param context The Context.
   * @return The rotation in degrees of the device.
   */
  public static int getDisplayRotation(Context context) {
    // Returned unchanged when the context is null.
    int rotation = 90;

    if (context != null) {
      Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int naturalOrientation = getNaturalOrientation(context); 

      // The result is measured from landscape: on a portrait-natural device ROTATION_0 gives 90
      // and ROTATION_90 gives 0.
      switch (display.getRotation()) {
      case 0:
        rotation = naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 90;
        break;
      case 1:
        rotation = naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? 270 : 0;
        break;
      case 2:
        rotation = naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? 180 : 270;
        break;
      case 3:
        rotation = naturalOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 180;
        break;
      }
    }

    return rotation;
  }

  /**
   * This method return a boolean indicating if the display is
   * in portrait relative to the natural orientation of the device.
   * 
   * @param context The context.
   * @return True if the display is in portrait.
   */
  public static boolean isPortrait(Context context) {
    boolean portrait = true;

    if (context != null) {
      int rotation = getDisplayRotation(context);
      // True only when getDisplayRotation reports 0 or 180, following its landscape-based mapping.
      portrait = rotation == 0 || rotation == 180;
    }

    return portrait;
  }

  /**
   * This method return the natural orientation of the device.
   * It can return the Configuration.ORIENTATION_LANDSCAPE for tablet mainly
   * or the Configuration.ORIENTATION_PORTRAIT for phones and tablets that
   * counter rotate to be used as a phone.
   * 
   * @param context the context.
   * @return the natural orientation of the device.
   */
  public static int getNaturalOrientation(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Configuration config = context.getResources().getConfiguration();
    int rotation = wm.getDefaultDisplay().getRotation();

    int naturalOrientation = Configuration.ORIENTATION_PORTRAIT;

    // A display at 0 or 180 showing landscape, or at 90 or 270 showing portrait, means a
    // landscape-natural device; anything else, including an undefined orientation, counts as
    // portrait.
    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
        config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {

      naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
    }

    return naturalOrientation;
  }

  /**
   * This method return the size of the display.
   * 
   * @param context the Context that belong this display instance.
   * @return The size of the display in pixels.
   */
  @SuppressWarnings("deprecation")
  public static Point getDisplaySize(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // These deprecated getters report the size in the current rotation, so width and height swap
    // when the device turns.
    return new Point(display.getWidth(), display.getHeight());
  }
}
