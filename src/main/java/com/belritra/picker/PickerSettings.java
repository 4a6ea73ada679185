/*
 * Holds the picker-level scan configuration around a BarcodeScannerSettings object, built from
 * defaults, a preset, a copy or JSON. setProperty passes integer and boolean values on to the
 * scanner settings and also keeps every value in customParameters, which additionally carries the
 * camera settings under "cameraSettings". The landscape and portrait active areas are normalized
 * 0..1 rectangles that setHotSpot recenters and setActiveScanningArea replaces.
 * getActiveScanningArea reports them only while restricted scanning is on. fromJson applies
 * picker-level keys in a fixed order, so later keys can override earlier effects.
 */
package com.belritra.picker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.belritra.base.util.JSONParseException;
import com.belritra.base.util.JsonHelper;
import com.belritra.engine.ScanModeParser;
import com.belritra.engine.TorchFlickerSettings;
import com.belritra.picker.text.TextRecognitionSettings;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.SymbologySettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PickerSettings {
	protected BarcodeScannerSettings scannerSettings;
	/**
	 * 1 means standard and 2 means long, as mapped from the "workingRange" JSON strings.
	 */
	protected int workingRange = 1;
	/**
	 * This is a relative 0..1 position; only its y value moves the active areas in setHotSpot.
	 */
	private PointF hotSpot = new PointF(0.5f, 0.5f);
	private boolean highDensityEnabled = false;
	private boolean restrictedAreaScanningEnabled = false;
	private float relativeZoom = 0;
	/**
	 * 0 selects the back camera and 1 the front, matching "cameraFacingPreference".
	 */
	private int cameraFacing = 0;
	
	/**
	 * This is a full-width band of height 0.25 centred at 0.5, so its top is 0.375 and its bottom
	 * is 0.625.
	 */
	private RectF activeLandscapeArea = new RectF(0f, 0.5f - 0.125f, 1f, 0.5f + 0.125f);
	/**
	 * This is a full-width band of height 0.2, running from 0.4 to 0.6.
	 */
	private RectF activePortraitArea = new RectF(0f, 0.5f - 0.1f, 1f, 0.5f + 0.1f);
	private String deviceName = null;
	
	/** device specific settings set by a JSON config */
	private HashMap<String, Object> customParameters = new HashMap<String, Object>();
	
	private boolean codeRejectionEnabled = false;
	
	/**
	 * These stay null unless set from JSON or by the setters; the copy constructor deep-copies
	 * them only when present.
	 */
	private AreaSettings portraitAreaSettings = null;
	private AreaSettings landscapeAreaSettings = null;
	private TextRecognitionSettings textRecognitionSettings = null;
	/**
	 * This default is used until fromJson finds "recognitionMode" and replaces it with the value
	 * ScanModeParser returns.
	 */
	private int recognitionMode = 2;
	private boolean matrixScanEnabled = false;
	
	
	public void setWorkingRange(int range) {
		workingRange = range;
	}
	
	public int getWorkingRange() {
		return workingRange;
	}
	
	/**
	 * Forwards straight to the scanner settings; createDefault and fromJson call it with 500 when
	 * no filter is given.
	 */
	public void setCodeDuplicateFilter(int timeout) {
		scannerSettings.setCodeDuplicateFilter(timeout);
	}
    
	public void setHighDensityEnabled(boolean enabled) {
		highDensityEnabled = enabled;
	}
	
	public boolean isHighDensityEnabled() {
		return highDensityEnabled;
	}
	
	public void setRestrictedAreaScanningEnabled(boolean enabled) {
		restrictedAreaScanningEnabled = enabled;
	}
	
    /**
     * Sets the active scanning area
     * 
     * @param mode 0 for landscape, 1 for portrait
     */
    public void setActiveScanningArea(int mode, RectF rect) {
        // Rejects a rectangle with negative width or height or any edge outside 0..1. An invalid
        // one is only logged and leaves both areas and the restricted flag unchanged.
        if (rect.height() < 0 || rect.width() < 0 || rect.top > 1 || rect.top < 0 || rect.left > 1 || rect.left < 0 || rect.bottom > 1 || rect.bottom < 0 || rect.right > 1 || rect.right < 0) {
            Log.e("BelritraSDK", "calling setActiveScanningArea with an invalid rectangle.");
        } else {
            // For example, mode 0 with (0, 0.4, 1, 0.6) replaces the landscape area and turns on
            // restricted scanning; a valid rectangle with any mode other than 0 or 1 changes
            // nothing.
            if (mode == 0) {
                activeLandscapeArea.set(rect);
                restrictedAreaScanningEnabled = true;
            }
            if (mode == 1) {
                activePortraitArea.set(rect);
                restrictedAreaScanningEnabled = true;
            }
        }
    }
  
    /**
     * Gets the active scanning area for the specified orientation
     * 
     * @param mode 0 for landscape, 1 for portrait
     */
    public RectF getActiveScanningArea(int mode)
    {
        // With restriction off, a fresh full-frame rectangle is returned. Otherwise the stored
        // RectF itself is returned, so a caller that modifies it changes these settings.
        if(!restrictedAreaScanningEnabled)
            return new RectF(0, 0, 1, 1);

        if (mode == 0) {
            return activeLandscapeArea;
        } else if (mode == 1) {
            return activePortraitArea;
        } else {
            // Unknown modes yield null, so callers must pass 0 or 1 to get an area.
            return null;
        }
    }
   
    /**
     * Get the device name that the scanner will try to use.
     * 
     * @return The device name string if set, null otherwise.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Set the device name that the scanner will try to use to process frames.
     * 
     * @param deviceName A device name to use or null.
     */
    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    
    /*
	 * Create a configuration without preset, with the UPC-A leading zero removal enabled.
	 */
	protected PickerSettings() {
		// The preset constructor also installs default camera settings, which the copy constructor
		// later reads.
		this(BarcodeScannerSettings.PRESET_NONE);
		// always enable remove leading zero of upca
		getSymbologySettings2(Barcode.SYMBOLOGY_UPCA).setExtensionEnabled("remove_leading_zero", true);
	}
	
	
	/**
	 * Each non-copy constructor ends by putting a fresh TorchFlickerSettings under
	 * "cameraSettings" in customParameters.
	 */
	protected PickerSettings(final int which) {
		scannerSettings = BarcodeScannerSettings.createWithPreset(which);
		initCameraSettings();
	}
	
	
	@Override
	public Object clone() {
		return copy();
	}
	
	/**
	 * Mutable members are copied so the two objects share no rectangles, points, area settings or
	 * text settings. customParameters is cloned only as a shallow map, which is why the camera
	 * settings entry is replaced with its own copy below.
	 */
	protected PickerSettings(final PickerSettings settings) {
		this.scannerSettings = settings.scannerSettings.clone();
		this.workingRange = settings.workingRange;
		this.hotSpot = new PointF(settings.hotSpot.x, settings.hotSpot.y);
		this.highDensityEnabled = settings.highDensityEnabled;
		this.restrictedAreaScanningEnabled = settings.restrictedAreaScanningEnabled;
		this.relativeZoom = settings.relativeZoom;
		this.cameraFacing = settings.cameraFacing;
		this.activeLandscapeArea = new RectF(settings.activeLandscapeArea);
		this.activePortraitArea = new RectF(settings.activePortraitArea);
		this.autoFocusOnTapEnabled = settings.autoFocusOnTapEnabled;
		this.deviceName = settings.deviceName;
		this.customParameters = (HashMap<String, Object>)settings.customParameters.clone();
		this.codeRejectionEnabled = settings.codeRejectionEnabled;
		if (settings.portraitAreaSettings != null) {
			this.portraitAreaSettings = settings.portraitAreaSettings.copy();
		}
		if (settings.landscapeAreaSettings != null) {
			this.landscapeAreaSettings = settings.landscapeAreaSettings.copy();
		}
		if (settings.textRecognitionSettings != null) {
			this.textRecognitionSettings = settings.textRecognitionSettings.copy();
		}
		this.recognitionMode = settings.recognitionMode;
        // The svm property already came across with the scannerSettings clone, so only the flag is copied.
        this.matrixScanEnabled = settings.matrixScanEnabled;

        // Copy the camera settings
        TorchFlickerSettings torchFlickerSettings = (TorchFlickerSettings)settings.getCustomParameters().get("cameraSettings");
        // Overwrites the entry that the map clone copied, so the two settings objects do not share
        // one TorchFlickerSettings.
        this.customParameters.put("cameraSettings", torchFlickerSettings.copy());
	}

	
	protected PickerSettings(final String json) {
		// The scanner settings are built from the same JSON string that fromJson then inspects for
		// picker-level keys.
		scannerSettings = BarcodeScannerSettings.createWithJson(json);

		initCameraSettings();
	}

	private void initCameraSettings() {
		setProperty("cameraSettings", new TorchFlickerSettings());
	}
	
	/**
	 * Create a default configuration with a code duplicate filter of 500.
	 * 
	 * @return a pointer to the newly created instance.
	 */
	public static PickerSettings createDefault() {
		// Goes through the no-argument constructor, so the preset is PRESET_NONE and UPC-A leading
		// zero removal is on.
		PickerSettings pickerSettings = new PickerSettings();
        pickerSettings.setCodeDuplicateFilter(500);
        return pickerSettings;
	}

	// true unless the first UPC-A entry found in "symbologies" has its own "extensions"
	private static boolean hasOptionalUpca(JSONObject json) {
		if (json != null) {
			JSONObject symbologies = json.optJSONObject("symbologies");
			if (symbologies != null) {
				// The lookup stops at the first of these keys present as an object, so a later
				// spelling is never consulted once an earlier one matches.
				String[] possibleUpcaKeys = { "upca", "UPCA", "upc12", "UPC12" };
				for (String upcaKey : possibleUpcaKeys) {
					JSONObject upca = symbologies.optJSONObject(upcaKey);
					if (upca != null) {
						if (upca.optJSONArray("extensions") != null) {
							return false;
						} else {
							return true;
						}					
					}
				}
			}
		}

		return true;
	}

	/**
	 * Creates a PickerSettings object from the specified JSON.
	 * 
	 * @param json The JSON object.
	 * @return The PickerSettings object.
	 */
	public static PickerSettings fromJson(JSONObject json) throws JSONParseException {
		JSONObject properties = JsonHelper.getObject(json, "properties");
        Map<String, String> customParameters = new HashMap<String, String>();
        
        // The JSON is re-parsed into a fresh object before "override_device_model" is removed. The
        // caller's JSONObject therefore keeps the key, while the string passed to the scanner
        // settings no longer contains it.
        if (properties != null && JsonHelper.hasKey(properties, "override_device_model", false)) {
        	try {
        		json = new JSONObject(json.toString());
        		properties = JsonHelper.getObject(json, "properties");
			} catch (JSONException e) {
				// Ignore
			}
        	String deviceModelOverride = JsonHelper.getString(properties, "override_device_model", null);
        	customParameters.put("override_device_model", deviceModelOverride);
        	properties.remove("override_device_model");
        }
        
		String jsonString = json.toString();

		PickerSettings pickerSettings = new PickerSettings(jsonString);
		// Adds the extracted override after construction, next to the camera settings the
		// constructor installed.
		pickerSettings.getCustomParameters().putAll(customParameters);

		if (JsonHelper.hasKey(json, "recognitionMode", false))
            pickerSettings.setRecognitionMode(ScanModeParser.parseMode(JsonHelper.getString(json, "recognitionMode", "code")));
		
		// Leading zero removal is forced on unless the UPC-A entry lists its own extensions, in
		// which case that list decides the setting.
		if (hasOptionalUpca(json)) {
			pickerSettings.getSymbologySettings2(Barcode.SYMBOLOGY_UPCA).setExtensionEnabled("remove_leading_zero", true);
		}

		// When the key is present, this method leaves the filter as the scanner settings created
		// it from the JSON.
		if (!json.has("codeDuplicateFilter")) {
			pickerSettings.setCodeDuplicateFilter(500);
		}
		if (json.has("cameraFacingPreference")) {
			try {
				String cameraFacingPreference = json.getString("cameraFacingPreference");
				// Strings other than "back" or "front" are ignored and keep the current facing;
				// working range strings behave the same way below.
				if (cameraFacingPreference.equals("back")) {
					pickerSettings.setCameraFacing(0);
				} else if (cameraFacingPreference.equals("front")) {
					pickerSettings.setCameraFacing(1);
				}
			} catch (JSONException e) {
				throw new JSONParseException("'cameraFacingPreference' must be a string");
			}
		}
		if (json.has("workingRange")) {
			try {
				String workingRangeSetting = json.getString("workingRange");
				if (workingRangeSetting.equals("standard")) {
					pickerSettings.setWorkingRange(1);
				} else if (workingRangeSetting.equals("long")) {
					pickerSettings.setWorkingRange(2);
				}
			} catch (JSONException e) {
				throw new JSONParseException("'workingRange' must be a string");
			}
		}
		if (json.has("deviceName")) {
			try {
				pickerSettings.setDeviceName(json.getString("deviceName"));
			} catch (JSONException e) {
				throw new JSONParseException("'deviceName' must be a string");
			}
		}
		if (JsonHelper.hasKey(json, "lensPosition", false)) {
			// The value is scaled by 0.01, so 50 becomes 0.5. As a Float it matches none of the
			// typed branches in setProperty, so it is kept only in customParameters.
			pickerSettings.setProperty("lensPosition", (float) JsonHelper.getDouble(json, "lensPosition", false)*0.01f);
		}
		if (JsonHelper.hasKey(json, "relativeZoom", false)) {
			pickerSettings.setRelativeZoom((float) JsonHelper.getDouble(json, "relativeZoom", false));
		}
		if (JsonHelper.hasKey(json, "highDensityModeEnabled", false)) {
			pickerSettings.setHighDensityEnabled(JsonHelper.getBoolean(json, "highDensityModeEnabled"));
		}
		if (JsonHelper.hasKey(json, "codeRejectionEnabled", false)) {
			pickerSettings.setCodeRejectionEnabled(JsonHelper.getBoolean(json, "codeRejectionEnabled"));
		}
		// setActiveScanningArea below turns restriction on for any valid rectangle, so an explicit
		// active area overrides a false value read here.
		if (JsonHelper.hasKey(json, "restrictedAreaScanningEnabled", false)) {
			pickerSettings.setRestrictedAreaScanningEnabled(JsonHelper.getBoolean(json, "restrictedAreaScanningEnabled"));
		}
		// This is applied before "activeScanningAreaLandscape", so an explicit landscape area
		// replaces the band setHotSpot centred on the hot spot. The portrait band keeps the
		// hot-spot position unless "activeScanningAreaPortrait" is given.
		if (JsonHelper.hasKey(json, "scanningHotSpot", false)) {
			PointF hotspot = JsonHelper.getPoint(json, "scanningHotSpot", false);
			pickerSettings.setHotSpot(hotspot.x, hotspot.y);
		}
		if (JsonHelper.hasKey(json, "activeScanningAreaLandscape", false)) {
			RectF landscapeScanningArea = JsonHelper.getRect(json, "activeScanningAreaLandscape", false);
			pickerSettings.setActiveScanningArea(0, landscapeScanningArea);
		}

		// An absent object leaves the area settings null. A present one is parsed by
		// AreaSettings.fromJson, which throws on an unknown constraint or direction.
		JSONObject areaSettingsPortrait = JsonHelper.getObject(json, "areaSettingsPortrait");
		if (areaSettingsPortrait != null) {
			AreaSettings portraitAreaSettings = AreaSettings.fromJson(areaSettingsPortrait);
			pickerSettings.setPortraitAreaSettings(portraitAreaSettings);
		}
		
		JSONObject areaSettingsLandscape = JsonHelper.getObject(json, "areaSettingsLandscape");
		if (areaSettingsLandscape != null) {
			AreaSettings landscapeAreaSettings = AreaSettings.fromJson(areaSettingsLandscape);
			pickerSettings.setLandscapeAreaSettings(landscapeAreaSettings);
		}

		if (JsonHelper.hasKey(json, "activeScanningAreaPortrait", false)) {
			RectF portraitScanningArea = JsonHelper.getRect(json, "activeScanningAreaPortrait", false);
			pickerSettings.setActiveScanningArea(1, portraitScanningArea);
		}

		if (JsonHelper.hasKey(json, "textRecognition", false)) {
			TextRecognitionSettings textRecognitionSettings = new TextRecognitionSettings(JsonHelper.getObject(json, "textRecognition"));
			pickerSettings.setTextRecognitionSettings(textRecognitionSettings);
		}
		
		if (JsonHelper.hasKey(json, "cameraSettings", false)) {
			// Replaces the default camera settings that the constructor installed.
			TorchFlickerSettings torchFlickerSettings = new TorchFlickerSettings(JsonHelper.getObject(json, "cameraSettings"));

			pickerSettings.getCustomParameters().put("cameraSettings", torchFlickerSettings);
		}

		// Goes through setMatrixScanEnabled, which may also change the scanner property
		// "svm_2d_block_classification".
		if (JsonHelper.hasKey(json, "matrixScanEnabled", false)) {
			pickerSettings.setMatrixScanEnabled(JsonHelper.getBoolean(json, "matrixScanEnabled"));
		}

		return pickerSettings;
	}

	public SymbologySettings getSymbologySettings2(final int which) {
		return scannerSettings.getSymbologySettings(which);
	}
	
	/**
	 * Reads only integer properties held by the scanner settings; values such as floats that
	 * setProperty kept only in customParameters are not visible here.
	 */
	public int getProperty(final String name) {
		return scannerSettings.getProperty(name);
	}
	
	public void setProperty(String name, Object value) {
		// The map keeps the caller's original name, while the scanner settings below receive the
		// translated name.
		customParameters.put(name, value);
		
		if(name.equals("blurryRecognition")) { // backward compatibility
			name = "blurry_enabled";
		}
		if(name.equals("sharpRecognition")) { // backward compatibility
			name = "sharp_enabled";
		}
		if(name.equals("checkDefaultLocation")) {
			throw new RuntimeException("use BarcodeScanner.CODE_DIRECTION_NONE instead."); 
		}
		if(name.equals("glareCompensation")) { // backward compatibility
			name = "glare_compensation_enabled";
		}
		if(name.equals("highQualityGradients")) { // backward compatibility
			name = "high_quality_localization_gradients";
		}
		if(name.equals("code39FullAsciiMode")) { // backward compatibility
			throw new RuntimeException("use getSymbologySettings(Barcode.SYMBOLOGY_CODE39).setExtensionEnabled(\"full_ascii\", boolean)");
		}
		// For example, a maximum of 4 codes per frame is raised to 10 when highlighting only is
		// switched on; a maximum of 10 or more is kept.
		if(name.equals("location_highlighting_only") && value instanceof Boolean && (Boolean)value && getMaxNumberOfCodesPerFrame()<10) {
			// allow at least 10 codes per frame when only highlighting locations
			setMaxNumberOfCodesPerFrame(10);
		}
		
		// Booleans become 1 or 0; a value of any type not listed here never reaches the scanner
		// settings.
		if (value instanceof Boolean) {
			scannerSettings.setProperty(name, ((Boolean)value) ? 1 : 0);
		} else if (value instanceof Integer) {
			scannerSettings.setProperty(name, (Integer)value);
		} else if (value instanceof Short) {
			scannerSettings.setProperty(name, (Short)value);
		} else if (value instanceof Byte) {
			scannerSettings.setProperty(name, (Byte)value);
		}
	}
	
	public void setSymbologyEnabled(final int which, final boolean enabled) {
    	scannerSettings.enableSymbology(which, enabled);
	}
	
	public boolean isAutoFocusOnTapEnabled() {
		return this.autoFocusOnTapEnabled;
	}

	/**
	 * Within this class only the copy constructor assigns it, so it is false unless copied from a
	 * settings object holding true.
	 */
	private boolean autoFocusOnTapEnabled = false;
	
	/**
	 * get the camera facing which should be used 
	 *  
	 * @return the current camera facing setting
	 */
	public int getCameraFacing() {
		return cameraFacing;
	}
	
	/**
	 * set the camera facing which should be used
	 * 
	 * @param facing 0 for back, 1 for front
	 */
	public void setCameraFacing(final int facing) {
		this.cameraFacing = facing;
	}
	
	/**
	 * set the hot spot
	 *
	 * moves the hot spot to the specified position and centers the
	 * active scanning areas vertically on it.
	 * the position is in 0-1 relative coordinates
	 * @param x 
	 * @param y 
	 */
	public void setHotSpot(final float x, final float y) {
		// Only y affects the active areas: each keeps its height and full width and is recentred
		// vertically on y.
		hotSpot.set(x, y);
		
		float landscapeHeight = activeLandscapeArea.height();
		landscapeHeight *= 0.5f;
		// For example, y = 0.3 with the default landscape height 0.25 gives a top of 0.175 and a
		// bottom of 0.425. The result is not clamped, so y near 0 or 1 yields edges outside 0..1.
		activeLandscapeArea.set(0.0f, (float)y - landscapeHeight, 1.0f, (float)y + landscapeHeight);

		float portraitHeight = activePortraitArea.height();
		portraitHeight *= 0.5f;
		activePortraitArea.set(0.0f, (float)y - portraitHeight, 1.0f, (float)y + portraitHeight);
	}
	
	/**
	 * get the hot spot
	 * 
	 * @return the current hot spot setting
	 */
	public PointF getHotSpot() {
     // Returns the stored PointF; changing it does not move the active areas.
     return hotSpot;
  }
	
	/**
	 * sets the relative zoom of the camera
	 * 
	 * @param zoom
	 */
	public void setRelativeZoom(float zoom) {
		relativeZoom = zoom;
	}
	
	/**
	 * get the currently set relative zoom factor
	 * 
	 * @return the set relative zoom
	 */
	public float getRelativeZoom() {
		return relativeZoom;
	}

	public BarcodeScannerSettings getScannerSettings() {
		return scannerSettings;
	}
	
	/**
	 * setProperty also raises this automatically when "location_highlighting_only" is set to true.
	 */
	public void setMaxNumberOfCodesPerFrame(int maxNumberOfCodesPerFrame) {
		scannerSettings.setMaxNumberOfCodesPerFrame(maxNumberOfCodesPerFrame);
	}
	
	public int getMaxNumberOfCodesPerFrame() {
		return scannerSettings.getMaxNumberOfCodesPerFrame();
	}

	/**
	 * Returns the live map, so callers such as fromJson add entries directly.
	 */
	public Map<String, Object> getCustomParameters() {
		return customParameters;
	}

	public PickerSettings copy() {
		// Routes through the copy constructor, which expects "cameraSettings" in customParameters.
		return new PickerSettings(this);
	}

	public boolean isCodeRejectionEnabled() {
		return codeRejectionEnabled;
	}

	public void setCodeRejectionEnabled(boolean codeRejectionEnabled) {
		this.codeRejectionEnabled = codeRejectionEnabled;
	}

	public AreaSettings getPortraitAreaSettings() {
		return portraitAreaSettings;
	}

	public AreaSettings getLandscapeAreaSettings() {
		return landscapeAreaSettings;
	}
	
	public void setLandscapeAreaSettings(AreaSettings landscapeAreaSettings) {
		this.landscapeAreaSettings = landscapeAreaSettings;
	}
	
	public void setPortraitAreaSettings(AreaSettings portraitAreaSettings) {
		this.portraitAreaSettings = portraitAreaSettings;
	}

	public TextRecognitionSettings getTextRecognitionSettings() {
		return textRecognitionSettings;
	}
	
	public void setTextRecognitionSettings(TextRecognitionSettings textRecognitionSettings) {
		this.textRecognitionSettings = textRecognitionSettings;
	}

    public int getRecognitionMode() {
        return recognitionMode;
    }

    public void setRecognitionMode(int recognitionMode) {
        this.recognitionMode = recognitionMode;
    }
	
    public void setMatrixScanEnabled(boolean enabled) {
        this.matrixScanEnabled = enabled;
        if (enabled) {
            // Enabling assigns 2 only when the property is negative, and disabling resets it to -1
            // only when it is still 2. A value such as 1 therefore stays untouched in both
            // directions.
            if (getProperty("svm_2d_block_classification") < 0) {
                setProperty("svm_2d_block_classification", 2);
            }
        } else {
            if (getProperty("svm_2d_block_classification") == 2) {
                setProperty("svm_2d_block_classification", -1);
            }
        }
    }
	
    public boolean isMatrixScanEnabled() {
        return matrixScanEnabled;
    }
    

}
