package com.belritra.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

/**
 * This class is a wrapper for an image resource. The resource can then be
 * accessed as a Bitmap.
 */
@SuppressLint("ViewConstructor")
public class ImageResource {
  private int resId = 0;

  private Bitmap bitmap = null;

  private int checksum = 0;
  private boolean verifyChecksum = false;

  /**
   * The garbage collector may clear this under memory pressure, after which loadBitmap decodes the
   * resource again.
   */
  private SoftReference<Bitmap> cachedBitmap = null;

  /**
   * Initialize the resource with the given resource ID.
   * @param resId Resource ID
   */
  public ImageResource(int resId) {
    this.resId = resId;
  }

  /**
   * Initialize the resource with the given resource ID and the given checksum.
   * @param resId Resource ID
   * @param checksum Expected checksum of the middle row of the resource.
   */
  public ImageResource(int resId, int checksum) {
    this.resId = resId;
    this.checksum = checksum;
    this.verifyChecksum = false;
  }

  /**
   * Initialize the resource with the given bitmap.
   * @param bitmap Bitmap held by this ImageResource.
   */
  public ImageResource(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /**
   * Set the resource ID.
   * @param resId Resource ID
   */
  public void setResId(int resId) {
    this.resId = resId;
    this.cachedBitmap = null;
  }

  /**
   * Get the bitmap of this resource.
   * If the resource was initialized from a bitmap, it simply gets the bitmap.
   * If the resource was initialized from a resource ID, use the given context
   * to decode the bitmap.
   * @param context Context to decode the bitmap, if needed.
   * @return Bitmap of this resource.
   */
  public Bitmap getBitmap(Context context) {
    // An explicit bitmap wins over the resource ID; after setBitmap(null) the resource ID is used
    // again.
    return bitmap != null ? bitmap : loadBitmap(context, resId);
  }

  /**
   * Set the bitmap of this resource and drop the cached decoded bitmap.
   * @param bitmap Bitmap held by this ImageResource.
   */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    this.cachedBitmap = null;
  }

  private Bitmap loadBitmap(Context context, int resId) {
    Bitmap bitmap = null;

    if (cachedBitmap != null && cachedBitmap.get() != null) {
      bitmap = cachedBitmap.get();
    } else if (resId > 0) {
      if (verifyChecksum) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the resource's own density so the checked pixels are unscaled; the copy
        // decoded below uses default scaling.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Only ARGB_8888 bitmaps are verified; other configurations skip the check.
        if (bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
          checkBitmapChecksum(bitmap);
        }
      }

      bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

      cachedBitmap = new SoftReference<Bitmap>(bitmap);
    } else if (verifyChecksum){
      throw new RuntimeException("Invalid logo image");
    }

    return bitmap;
  }

  private void checkBitmapChecksum(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width];
    // Reads only the middle row: height 101 gives row 50, width pixels long.
    bitmap.getPixels(pixels, 0, width, 0, height / 2, width, 1);
    if (computeChecksum(pixels) != checksum) {
      throw new RuntimeException("Invalid logo image");
    }
  }

  private int computeChecksum(int[] pixels) {
    int accum = 0;
    for (int pixel : pixels) {
      // Int multiplication and addition wrap on overflow, and the sum does not depend on pixel
      // order.
      accum += pixel * 0x9e3779b1;
    }
    return accum;
  }
}
