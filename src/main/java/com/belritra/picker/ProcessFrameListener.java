package com.belritra.picker;

/**
 * Callback interface for frame scans.
 */
public interface ProcessFrameListener {
	
	/**
	 * Will be called each time a frame is processed.
	 * @param frameData The frame data.
	 * @param width The width of the image.
	 * @param height The height of the image.
	 * @param recognizedCodes Object containing the codes found in the frame.
	 */
	public void didProcess(
		byte[] frameData, 
		int width, 
		int height, 
		BarcodeResults recognizedCodes);
}
