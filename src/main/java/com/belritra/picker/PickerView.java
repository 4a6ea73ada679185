package com.belritra.picker;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belritra.parser.ParserHandle;
import com.belritra.engine.PickerController;
import com.belritra.engine.PickerImpl;
import com.belritra.picker.text.TextRecognitionListener;

/**
 * 
 * @exclude from docs
 */
public class PickerView extends RelativeLayout implements PickerController {

	
	/**
	 * Every public method forwards to this object. All four constructors assign it, so it is never
	 * null once construction finishes.
	 */
	PickerController picker;
	
	/**
	 * Constructor.
	 * 
	 * @param context The current context.
	 */
	public PickerView(Context context) {
		super(context);

		// Without explicit settings the picker uses createDefault, which sets a duplicate filter
		// of 500 and enables UPC-A leading-zero removal.
		com.belritra.engine.PickerSettings realPickerSettings = com.belritra.engine.PickerSettings.create();
		realPickerSettings.setScanSettings(PickerSettings.createDefault());

		// The view passes itself to the implementation while still inside its own constructor, so
		// any subclass fields are not yet initialised at this point.
		picker = new PickerImpl(context, realPickerSettings, this);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context The current context.
	 * @param pickerSettings The settings to apply to the barcode picker.
	 */
	public PickerView(Context context, PickerSettings pickerSettings) {
		super(context);
		
		com.belritra.engine.PickerSettings realPickerSettings = com.belritra.engine.PickerSettings.create();
		// The caller's settings object is handed on as given, so no copy is made here.
		realPickerSettings.setScanSettings(pickerSettings);

		picker = new PickerImpl(context, realPickerSettings, this);
	}

	

	/**
	 * Constructor.
	 * 
	 * @param context The current context.
	 * @param attrs Attribute set from an XML file.
	 */
	public PickerView(Context context, AttributeSet attrs) {
		// attrs only reaches RelativeLayout. Scan settings from an XML-inflated view always come
		// from createDefault.
		super(context, attrs);
		
		com.belritra.engine.PickerSettings realPickerSettings = com.belritra.engine.PickerSettings.create();
		realPickerSettings.setScanSettings(PickerSettings.createDefault());

		picker = new PickerImpl(context, realPickerSettings, this);
	}

	
	
	/**
	 * Constructor.
	 * 
	 * @param context The current context.
	 * @param attrs Attribute set from an XML file.
	 * @param defStyle the default style to apply.
	 */
	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		com.belritra.engine.PickerSettings realPickerSettings = com.belritra.engine.PickerSettings.create();
		realPickerSettings.setScanSettings(PickerSettings.createDefault());

		picker = new PickerImpl(context, realPickerSettings, this);
	}

	

	/**
	 * Apply new scan settings while scanning is running.
	 * 
	 * @param scanSettings The scan settings to apply.
	 */
	public void applyScanSettings(PickerSettings scanSettings) {
		// The overloads without a listener pass null, so no completion callback is requested.
		picker.applyScanSettings(scanSettings, null);
	}
	

	/**
	 * Apply new scan settings while scanning is running.
	 * 
	 * @param scanSettings The scan settings to apply.
	 * @param listener The listener to invoke once the settings have been applied.
	 */
	@Override
	public void applyScanSettings(PickerSettings scanSettings, Runnable listener) {
		picker.applyScanSettings(scanSettings, listener);
	}
		
	/**
	 * Pause the scanning for a while.
	 * 
	 * See also
	 * {@link #startScanning()}
	 * and
	 * {@link #resumeScanning()}.
	 */
	public void pauseScanning() {
		picker.pauseScanning(null);
	}
	
	/**
	 * Pause the scanning for a while.
	 * 
	 * See also
	 * {@link #startScanning()}
	 * and
	 * {@link #resumeScanning()}.
	 * 
	 * @param listener The listener to invoke once scanning has paused.
	 */
	@Override
	public void pauseScanning(Runnable listener) {
		picker.pauseScanning(listener);
	}
	
	/*
	 * Resume the active barcode processing again.
	 * 
	 * Continue the scanning process. See also
	 * {@link #startScanning()} and
	 * {@link #pauseScanning()}.
	 */
	public void resumeScanning() {
		picker.resumeScanning(null);
	}

	/*
	 * Resume the active barcode processing again.
	 * 
	 * Continue the scanning process. See also
	 * {@link #startScanning()} and
	 * {@link #pauseScanning()}.
	 * 
	 * @param listener The listener to invoke once scanning has resumed.
	 */
	@Override
	public void resumeScanning(Runnable listener) {
		picker.resumeScanning(listener);
	}
	
	/**
	 * Set the listener for scanned barcodes.
	 * 
	 * @param listener The listener to set.
	 */
	@Override
	public void setOnScanListener(ScanListener listener) {
		picker.setOnScanListener(listener);
	}

	/**
	 * Set the listener for property changes.
	 * 
	 * @param listener The listener to set.
	 */
	@Override
	public void setPropertyChangeListener(PropertyChangeListener listener) {
		picker.setPropertyChangeListener(listener);
	}
	
	/**
	 * @exclude from docs. 
	 */
	@Override
	public void setTextRecognitionListener(TextRecognitionListener listener) {
		picker.setTextRecognitionListener(listener);
	}
	
	/**
	 * @exclude from docs.
	 */
	@Override
	public void setAutoFocusOnTapEnabled(boolean enabled) {
		picker.setAutoFocusOnTapEnabled(enabled);
	}
		
	/**
	 * Stop scanning.
	 */	
	public void stopScanning() {
		picker.stopScanning(null);
	}
	
	/**
	 * Stop scanning.
	 * 
	 * @param listener The listener to invoke once scanning has stopped.
	 */
	@Override
	public void stopScanning(Runnable listener) {
		picker.stopScanning(listener);
	}
	
	/**
	 * Start barcode processing.
	 * 
	 * Has to be called to start the scanning. See also
	 * {@link #pauseScanning()},
	 * {@link #resumeScanning()}, 
	 * and {@link #stopScanning()}.
	 * 
	 */
	public void startScanning() {
		// continuous defaults to false for this overload.
		picker.startScanning(false, null);
	}

	/**
	 * Start barcode processing.
	 * 
	 * Has to be called to start the scanning. See also
	 * {@link #pauseScanning()},
	 * {@link #resumeScanning()}, 
	 * and {@link #stopScanning()}.
	 * 
	 * @param continuous passed on to the picker implementation.
	 */
	public void startScanning(boolean continuous) {
		picker.startScanning(continuous, null);
	}

	/**
	 * Start barcode processing.
	 * 
	 * Has to be called to start the scanning. See also
	 * {@link #pauseScanning()},
	 * {@link #resumeScanning()}, 
	 * and {@link #stopScanning()}.
	 * 
	 * @param continuous passed on to the picker implementation.
	 * @param listener The listener to invoke once scanning has started.
	 */
	@Override
	public void startScanning(boolean continuous, Runnable listener) {
		picker.startScanning(continuous, listener);
	}
	
	/**
	 * Turn the scanner's torch on or off.
	 *
	 * @param on if true, switch the torch on.
	 */
	@Override
	public void switchTorchOn(boolean on) {
		picker.switchTorchOn(on);
	}

	/**
	 * Get the overlay view which covers the picker.
	 * 
	 * @return The overlay view.
	 */
	@Override
	public ScanViewBase getOverlayView() {
		return picker.getOverlayView();
	}
	
	/**
	 * Set the listener that is called for each processed frame.
	 */
	@Override
	public void setProcessFrameListener(ProcessFrameListener listener) {
		picker.setProcessFrameListener(listener);
	}

	/**
	 * Checks the device model against a list of models known to have problems in portrait mode.
	 * @return false if the device model is on the list, true otherwise.
	 */
	public static boolean canRunPortraitPicker() {

		// Build.MODEL is compared case-sensitively, and each name must match exactly. The one
		// prefix check also covers suffixed variants of that model.
		if(Build.MODEL.equals("GT-P1000") 
				|| Build.MODEL.equals("GT-P1010") 
				|| Build.MODEL.equals("GT-S5360") 
				|| Build.MODEL.equals("GT-S5830") 
				|| Build.MODEL.equals("GT-S5830i")
				|| Build.MODEL.startsWith("GT-S6102") //should work with S6102 and S6102B
				|| Build.MODEL.equals("YP-G70")
				|| Build.MODEL.equals("MT27i"))
		{
			return false;
		}
		else {
			return true;
		}
	
	}

	@Override
	public Point convertPointToPickerCoordinates(Point pointInScreenSpace) {
		return picker.convertPointToPickerCoordinates(pointInScreenSpace);
	}
	
	@Override
	public void setPinchToZoomEnabled(boolean pinchToZoomEnabled) {
		picker.setPinchToZoomEnabled(pinchToZoomEnabled);
	}

	/**
	 * format is passed on unchanged; which values are accepted is up to the picker implementation.
	 */
	@Override
	public ParserHandle createParserForFormat(int format) {
		return picker.createParserForFormat(format);
	}
}
