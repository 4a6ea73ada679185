/*
 * Parses the settings JSON into a map with Gson, rewrites it into the shape
 * PickerSettings.fromJson is given, and serializes it back through toJson. The constructor
 * normalizes symbology names, moves the camera key to cameraFacingPreference and adds a duplicate
 * filter default, in that order.
 */
package com.belritra.scandium.services.scanner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerSettings {
	private final Gson gson = new Gson();
	
	private final Map<String, Object> settings;

	public ScannerSettings(String json) {
		settings = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
		normalizeSymbologies(settings);
        normalizeCamera(settings);
        applyDefaults(settings);
	}
	
	public JSONObject toJson() throws JSONException {
		return new JSONObject(gson.toJson(settings));
	}
	
	/**
	 * Checks if the settings have a "properties" dictionary key with the specified key. 
	 * @param key key to check for.
	 * @return true if properties dictionary exists and the key is in it.
	 */
	public boolean hasProperty(String key) {
		// The key counts only when properties is itself a JSON object; any other value returns
		// false.
		if (settings.containsKey("properties")) {
			Object properties =settings.get("properties");
			if (properties instanceof Map) {
				return ((Map<String,Object>) properties).containsKey(key);
			}
		}

		return false;
	}
	
	private void normalizeSymbologies(Map<String, Object> settings) {
		if (settings.containsKey("symbologies")) {
			Object symbologies = settings.get("symbologies");
			if (symbologies instanceof List<?>) {
				List<String> normalizedSymbolgies = new ArrayList<>();
				for (Object o : (List<Object>) symbologies) {
					if (o instanceof String) {
						String symbology = (String) o;
						// EAN_UPC2 and EAN_UPC5 are dropped, as are non-string entries. Other
						// names are lowercased, lose gs1_, and have underscores turned into
						// hyphens, so GS1_DATABAR_EXPANDED becomes databar-expanded.
						if (!(symbology.equals("EAN_UPC2") || symbology.equals("EAN_UPC5"))) {
							symbology = symbology.toLowerCase(Locale.US);
							symbology = symbology.replace("gs1_", "");
							symbology = symbology.replace("_", "-");

							normalizedSymbolgies.add(symbology);
                        }
                    }
                }
                settings.put("symbologies", normalizedSymbolgies);
			}
		}
	}
	
	private void normalizeCamera(Map<String, Object> settings) {
		if (settings.containsKey("camera")) {
			Object cameraFacingPreference = settings.get("camera");
			if (cameraFacingPreference instanceof String) {
				// For example, a camera value of BACK becomes a cameraFacingPreference of back. A
				// non-string camera value is removed with no replacement.
				settings.put("cameraFacingPreference", ((String) cameraFacingPreference).toLowerCase(Locale.US));
			}
			settings.remove("camera");
		}
	}

    private void applyDefaults(Map<String, Object> settings) {
        if(!settings.containsKey("codeDuplicateFilter")) {
            // Added only when the key is absent, so an explicit value, even zero, is kept.
            settings.put("codeDuplicateFilter", 1200);
        }
    }
}
