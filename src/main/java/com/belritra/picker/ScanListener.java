package com.belritra.picker;

/**
 * Callback interface for barcode scans.
 * 
 */
public interface ScanListener {
	
	/**
	 * Will be called each time something is scanned.
	 * 
	 * @param scannedResults Object containing the scanned codes.
	 */
	public void didScan(BarcodeResults scannedResults);
	
}
