package com.belritra.picker;

import com.belritra.recognition.Barcode;
import com.belritra.recognition.TrackedBarcode;

import java.util.List;
import java.util.Map;

/**
 * Collection of codes that have been found in one frame.
 */
public interface BarcodeResults {
	
	/**
	 * The getters return data valid only while the callback runs. A listener that keeps results
	 * must copy them before returning.
	 */
	public void release();
		
	/**
	 * only valid during callback
	 * 
	 * @return some kind of copy of the data
	 */
	public List<Barcode> getBarcodes();
	
	/**
	 * only valid during callback
	 * 
	 * @return some kind of copy of the data
	 */
	public List<Barcode> getRecognizedBarcodes();

	/**
	 * only valid during callback
	 * 
	 * @return some kind of copy of the data
	 */
	public List<Barcode> getRejectedBarcodes();
	
	/**
	 * only valid during callback
	 * 
	 * @return some kind of copy of the data
	 */
	public Map<Long, TrackedBarcode> getTrackedBarcodes();
	
	public void resetBarcodes();
	
	public void addBarcode(Barcode barcode);
	
	public void addTrackedBarcode(TrackedBarcode barcode);
}
