/*
 * Shows one bitmap chosen from a map of named states, each state holding an ImageResource built
 * from either a resource ID or a bitmap. Adding or replacing a state's image re-applies the
 * current state, so the shown bitmap follows the change at once. Switching to a state that has no
 * image is ignored.
 */
package com.belritra.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.belritra.base.geometry.Placement;

import java.util.HashMap;

@SuppressLint({ "ViewConstructor", "AppCompatCustomView" })
public class StateImageButton extends ImageButton {
  public final String defaultState = "unknown";

  protected Placement rect = null;

  private HashMap<String, ImageResource> images;
  // Starts as defaultState and changes only when setState finds an image for the requested name.
  private String state = defaultState;

  public StateImageButton(Context context, Placement rect) {
    super(context);

    this.rect = rect;
    this.images = new HashMap<String, ImageResource>();
  }

  public void setRect(Placement rect) {
    this.rect = rect;
  }

  /**
   * Set the resource ID of the given state.
   * @param state
   * @param resId
   */
  public void putResourceId(String state, int resId) {
    ImageResource resource = images.get(state);
    if (resource == null) {
      resource = new ImageResource(resId);
      images.put(state, resource);
    } else {
      resource.setResId(resId);
    }
    // Re-applying the current state shows the new image at once when it was this state that
    // changed; it has no effect while the current state still has no image.
    setState(this.state);
  }

  /**
   * Set the bitmap of the given state.
   * @param state
   * @param bitmap
   */
  public void putBitmap(String state, Bitmap bitmap) {
    ImageResource resource = images.get(state);
    if (resource == null) {
      resource = new ImageResource(bitmap);
      images.put(state, resource);
    } else {
      resource.setBitmap(bitmap);
    }
    setState(this.state);
  }

  public String getState() {
    return state;
  }

  // An unknown state name leaves both the state and the shown image unchanged.
  public void setState(String state) {
    ImageResource image = images.get(state);
    if (image != null) {
      this.state = state;
      this.setImageBitmap(image.getBitmap(getContext()));
    }
  }
}
