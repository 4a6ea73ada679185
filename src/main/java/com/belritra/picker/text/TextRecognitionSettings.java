package com.belritra.picker.text;

import com.belritra.base.util.JSONParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the text recognition, as given under "textRecognition" in the scan settings JSON.
 * They are kept as given and read by the text recognition pipeline.
 */
public class TextRecognitionSettings {
	private final JSONObject settings;

	public TextRecognitionSettings(JSONObject settings) throws JSONParseException {
		if (settings == null) {
			throw new JSONParseException("'textRecognition' must be an object");
		}
		try {
			// A copy, so later changes to the caller's object do not reach these settings.
			this.settings = new JSONObject(settings.toString());
		} catch (JSONException e) {
			throw new JSONParseException("'textRecognition' is not valid JSON");
		}
	}

	public TextRecognitionSettings copy() {
		try {
			return new TextRecognitionSettings(settings);
		} catch (JSONParseException e) {
			// A valid object stays valid when copied.
			throw new IllegalStateException(e);
		}
	}
}
