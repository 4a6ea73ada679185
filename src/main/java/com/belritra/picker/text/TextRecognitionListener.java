package com.belritra.picker.text;

/**
 * Callback interface for recognized text.
 */
public interface TextRecognitionListener {

	/**
	 * Will be called each time text is recognized.
	 *
	 * @param text The recognized text.
	 * @return 1 to pause scanning, 2 to stop it, any other value to go on.
	 */
	public int didRecognizeText(String text);
}
