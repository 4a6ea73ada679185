package com.belritra.base.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * This class is a helper to find Android resources depending on the configuration of the device.
 */
public class ResourceLocator {
  /**
   * Return the id of the resource for the given name.
   * 
   * @param context context used to look up the resource.
   * @param resource name of the resource.
   * @param type type of the resource (drawable, etc.)
   * @return identifier or 0 if unknown resource.
   */
  public static int getResourceId(Context context, String resource, String type) {
    // Tries the density-suffixed name first, e.g. "logo_mdpi", then plain "logo"; getIdentifier
    // returns 0 for an unknown name.
    int identifier = context.getResources().getIdentifier(resource + ResourceLocator.getDensitySuffix(context),
        type, context.getPackageName());

    if (identifier <= 0) {
      identifier = context.getResources().getIdentifier(resource, type, context.getPackageName());
    }

    return identifier;
  }

  /**
   * Return the density suffix in which resources may have been stripped out.
   *
   * @param context Context of the application.
   * @return Suffix of the resources
   */
  private static String getDensitySuffix(Context context) {
    String suffix = "";
    DisplayMetrics metrics = new DisplayMetrics();

    // Only an Activity yields a suffix; other contexts, and densities other than low, medium,
    // default, high and TV, get the empty suffix, so both lookups use the plain name.
    if (context instanceof Activity) {
      ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
        suffix = "_ldpi";
      } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
        suffix = "_mdpi";
      } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
        suffix = "_hdpi";
      }
    }

    return suffix;
  }
}
