package com.belritra.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * Base class for the overlay view shown on top of the picker.
 * 
 */
public abstract class ScanViewBase extends RelativeLayout {

	private boolean paused = false;
	
	/**
	 * Concrete overlays must implement every hook below. This base class stores none of the values
	 * passed through these setters.
	 */
	public ScanViewBase(Context context) {
		super(context);
	}
	
	/**
	 * Each setter only carries a value to the subclass, and drawing behaviour is left entirely to
	 * the implementation.
	 */
	public abstract void setTorchEnabled(boolean enabled);
	public abstract void setVibrateEnabled(boolean enabled);
	public abstract void setBeepEnabled(boolean enabled);
	public abstract void setProperty(String name, Object obj);
	
	/**
	 * Sets the bounds of the barcode view.
	 */
	public abstract void setViewBounds(int leftX, int topY, int rightX, int bottomY);
	
	/**
	 * Specifies the size of the picker.
	 */
	public abstract void setViewSize(int width, int height);

	/**
	 * Specifies the part of the picker that will actually be used to scan barcodes.
	 */ 
	public abstract void setScanBounds(int left, int top, int right, int bottom);	
	
	/**
	 * Specifies the point that will be used to focus the camera.
	 */
	public abstract void setFocusPoint(float x, float y, float diameter);
	
	public abstract void setZoomCenter(float x, float y, float relativeZoom); 
	
	/**
	 * Specifies the part of the picker that will actually be used to scan barcodes
	 */
	public abstract void setActiveArea(float left, float top, float right, float bottom);
	
	public abstract void setTorchOffImage(Bitmap image);

	public abstract void setTorchOnImage(Bitmap image);
	
	public abstract void setCameraSwitchVisibility(int visibility);
	
	public abstract void setTextRecognitionSwitchVisible(boolean visible);
	
	public abstract void setGuiStyle(int guiStyle);
	
	public abstract void setMissingCameraPermissionInfoText(String text);
	
	public abstract void setTorchOnContentDescription(String description);
	
	public abstract void setTorchOffContentDescription(String description);
	
	public abstract void setCameraSwitchBackContentDescription(String description);
	
	public abstract void setCameraSwitchFrontContentDescription(String description);
	
	public abstract void setScanSoundResource(int soundResource);

	/**
	 * Sets the size of the viewfinder, relative to the picker: width and height in portrait, then
	 * width and height in landscape, each from 0 to 1.
	 */
	public abstract void setViewfinderDimension(float width, float height, float landscapeWidth, float landscapeHeight);

	/**
	 * Sets the colour of the viewfinder while scanning, each channel from 0 to 1.
	 */
	public abstract void setViewfinderColor(float red, float green, float blue);

	/**
	 * Sets the colour the viewfinder takes when a code was recognized, each channel from 0 to 1.
	 */
	public abstract void setViewfinderDecodedColor(float red, float green, float blue);

}
