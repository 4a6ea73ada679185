package com.belritra.recognition;

import android.graphics.RectF;
import android.util.SparseArray;

import com.belritra.base.util.JSONParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Class for configuring a barcode scanning run, i.e. which symbologies should be enabled,
 * which recognition features should be active, etc.
 *
 * This class represents ScBarcodeScannerSettings. */
public class BarcodeScannerSettings extends NativeHandle {
    /** Preset that starts without any additional settings enabled. */
    public static final int PRESET_NONE = Native.SC_PRESET_NONE_get();

    /** Preset that enables the symbologies used in retail. */
    public static final int PRESET_ENABLE_RETAIL_SYMBOLOGIES = Native.SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get();

    /** Preset that enables VIN decoding. */
    public static final int PRESET_ENABLE_VIN_DECODING = Native.SC_PRESET_ENABLE_VIN_DECODING_get();

    /** Preset that enables SSCC decoding. */
    public static final int PRESET_ENABLE_SSCC_DECODING = Native.SC_PRESET_ENABLE_SSCC_DECODING_get();

    /** Specifies that the focus mode is not known. */
    public static final int CAMERA_FOCUS_MODE_UNKNOWN = Native.SC_CAMERA_FOCUS_MODE_UNKNOWN_get();

    /** Specifies that the camera has been configured to a fixed focus. */
    public static final int CAMERA_FOCUS_MODE_FIXED = Native.SC_CAMERA_FOCUS_MODE_FIXED_get();

    /** Specifies that the camera has been configured to auto focus. */
    public static final int CAMERA_FOCUS_MODE_AUTO = Native.SC_CAMERA_FOCUS_MODE_AUTO_get();

    /** Specifies that the camera has been configured to manual focus. */
    public static final int CAMERA_FOCUS_MODE_MANUAL = Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();

    /** Specifies that codes are only accepted inside the code location area. */
    public static final int CODE_LOCATION_RESTRICT = Native.SC_CODE_LOCATION_RESTRICT_get();

    /** Specifies that codes are expected inside the code location area, which is used as a hint. */
    public static final int CODE_LOCATION_HINT = Native.SC_CODE_LOCATION_HINT_get();

    /** Specifies that the code locations are completely ignored. */
    public static final int CODE_LOCATION_IGNORE = Native.SC_CODE_LOCATION_IGNORE_get();

    /**
     * Java wrappers for per-symbology settings, created on demand by getSymbologySettings and
     * keyed by the symbology constant. The cache starts empty in every constructor, so a clone or
     * a settings object built from JSON never shares wrappers with its source.
     */
    private SparseArray<SymbologySettings> symbologySettings;

    /**
     * preset is expected to be one of the PRESET constants and is handed to the native layer
     * unchanged.
     */
    BarcodeScannerSettings(int preset) {
        super(Native.sc_barcode_scanner_settings_new_with_preset(preset));
        symbologySettings = new SparseArray<SymbologySettings>();
    }

    /**
     * Wraps an existing native settings handle and takes ownership of it, so destroy() releases
     * it. Used by clone().
     */
    BarcodeScannerSettings(long timedSettings) {
        super(timedSettings);
        symbologySettings = new SparseArray<SymbologySettings>();
    }

    /**
     * newNativeFromJson runs before the object exists, so a parse failure throws and no settings
     * object is created.
     */
    BarcodeScannerSettings(String jsonString) {
        super(newNativeFromJson(jsonString));
        symbologySettings = new SparseArray<SymbologySettings>();
    }

    /** Create a new settings object with the given preset. */
    public static BarcodeScannerSettings createWithPreset(int preset) {
        return new BarcodeScannerSettings(preset);
    }

    /** Create settings object from the given json string.
     *
     * @param json Json representation of the settings
     * @return Barcode scanner setting object
     * @throws JSONParseException if the passed json string cannot be mapped.
     */
    public static BarcodeScannerSettings createWithJson(String json) {
        return new BarcodeScannerSettings(json);
    }

    /**
     * Enables or disables the given symbology.
     * @param symbology One of the {@link Symbology} constants.
     * @param enabled   Either {@code true} to enable the symbology or {@code false}
     *                  to disable it.
     */
    public void enableSymbology(int symbology, boolean enabled) {
        // The native setter takes an int flag, so the boolean is mapped to 1 or 0.
        Native.sc_barcode_scanner_settings_set_symbology_enabled(handle, symbology,
                enabled ? 1 : 0);
    }


    /**
     * Retrieve the symbology settings for the given symbology. The settings object is cached
     * per symbology.
     * @param symbology The symbology for which the settings should be retrieved, see {@link Symbology}.
     * @return the {@link SymbologySettings} object for the given symbology.
     */
    public SymbologySettings getSymbologySettings(int symbology) {
        // The native symbology settings are fetched only on the first request for a symbology.
        // Later calls return the same wrapper, so changes made through it are seen by every
        // caller.
        SymbologySettings symbologySetting = symbologySettings.get(symbology);
        if (symbologySetting == null) {
            long nativeSettings = Native.sc_barcode_scanner_settings_get_symbology_settings(handle, symbology);
            symbologySetting = new SymbologySettings(nativeSettings);
            symbologySettings.put(symbology, symbologySetting);
        }

        return symbologySetting;
    }

    /**
     * A zero native handle means the JSON could not be mapped. The error object is created only to
     * collect the native message and is always deleted before this method returns or throws.
     */
    static long newNativeFromJson(String json) {
        long error = Native.new_ScError();
        long nativeHandle = Native.sc_barcode_scanner_settings_new_from_json(json, error);
        JSONParseException exception = null;
        if (nativeHandle == 0) {
            // The message has to be read here, before delete_ScError frees the error object it
            // comes from.
            exception = new JSONParseException(Native.ScError_message_get(error));
        }

        Native.delete_ScError(error);
        if (exception != null) {
            // The throw comes after the delete so the error object is freed on both paths.
            // JSONParseException propagates unchanged even though this method declares nothing.
            throw BarcodeScannerSettings.<RuntimeException>rethrowUnchecked(exception);
        }

        return nativeHandle;
    }

    @Override
    public BarcodeScannerSettings clone() {
        // The native copy is owned by the new object and needs its own destroy(). Cached symbology
        // wrappers are not carried over.
        return new BarcodeScannerSettings(Native.sc_barcode_scanner_settings_clone(handle));
    }

    public JSONObject toJSON() throws JSONException {
        // Throws JSONException if the native string cannot be parsed as a JSON object.
        String json = Native.sc_barcode_scanner_settings_as_json(handle);

        return new JSONObject(json);
    }


    /** Sets a expected direction relative to portrait mode for all barcodes.
     *
     * @param degrees The expected code direction.
     */
    public void setCodeDirectionHint(int degrees) {
        // degrees is passed to the native layer unchanged, with no range check in Java.
        Native.sc_barcode_scanner_settings_set_code_direction_hint(handle, degrees);
    }

    /** Gets the current expected direction hint relative to portrait mode.
     *
     * @return The expected code direction.
     */
    public int getCodeDirectionHint() {
        return Native.sc_barcode_scanner_settings_get_code_direction_hint(handle);
    }

    /** Allows to query the current value of a property.
     *  @internal
     */
    public int getProperty(String key) {
        return Native.sc_barcode_scanner_settings_get_property(handle, key);
    }


    /** Allows to override any of the barcode scanner properties by a given key.
     *
     * @param key Identifies the property to set.
     * @param value The value to be used for this property.
     * @internal
     */
    public void setProperty(String key, int value) {
        Native.sc_barcode_scanner_settings_set_property(handle, key, value);
    }

    /** Configures the duplicate filter for the code.
     * @param duration Configures the behaviour of the duplicate filter.
     */
    public void setCodeDuplicateFilter(int duration) {
        Native.sc_barcode_scanner_settings_set_code_duplicate_filter(handle, duration);
    }

    /** Gets the current value of the code duplicate filter.
     */
    public int getCodeDuplicateFilter() {
        return Native.sc_barcode_scanner_settings_get_code_duplicate_filter(handle);
    }


    /** Gets the code caching duration.
     *
     * @return Time difference in milliseconds when the framework might reuse a code
     *  from the result cache.
     */
    public int getCodeCachingDuration() {
        return Native.sc_barcode_scanner_settings_get_code_caching_duration(handle);
    }

    /** Sets the code caching duration.
     *
     * @param duration_ms Time difference in milliseconds when the framework might reuse a code
     * from the result cache.
     */
    public void setCodeCachingDuration(int duration_ms) {
        Native.sc_barcode_scanner_settings_set_code_caching_duration(handle, duration_ms);
    }


    /** Set the maximum number of codes per frame.
     *
     * @param max The maximum amount of codes returned per frame.
     */
    public void setMaxNumberOfCodesPerFrame(int max) {
        Native.sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(handle, max);
    }


    /** Get the maximum number of codes per frame.
     *
     * @return The maximum number of codes per frame.
     */
    public int getMaxNumberOfCodesPerFrame() {
        // The native result is narrowed to int.
        return (int)Native.sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(handle);
    }

    /** Gets the rectangle that defines the area where code detection is performed.
     *
     * @return the search area used for scanning.
     */
    public RectF getSearchArea() {
        return toRectF(Native.sc_barcode_scanner_settings_get_search_area(handle));
    }


    /** Defines the rectangle in which the algorithm should look for codes.
     *
     * @param searchArea Rectangle that defines the search area. Position is defined by
     *                   left and top member of RectF, width and height are set as width
     *                   and height of the rect.
     */
    public void setSearchArea(RectF searchArea) {
        // The temporary native rectangle lives only for the duration of the setter call and is
        // deleted right after it.
        long nativeRect = toNativeRect(searchArea);
        Native.sc_barcode_scanner_settings_set_search_area(handle, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }


    /** Gets the expected location area for 1d codes.
     * @return Rectangle that defines the expected code location for 1d codes.
     */
    public RectF getCodeLocationArea1d() {
        return toRectF(Native.sc_barcode_scanner_settings_get_code_location_area_1d(handle));
    }


    /** Defines the expected location area for all of the enabled 1d codes.
     *
     *  @param codeLocation Rectangle that defines the expected code location. Position is
     *                      defined by left and top of the RectF, width
     *                      and height are set as width and height of the rect.
     */
    public void setCodeLocationArea1d(RectF codeLocation) {
        long nativeRect = toNativeRect(codeLocation);
        Native.sc_barcode_scanner_settings_set_code_location_area_1d(handle, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }


    /** Gets the expected location area for 2d codes.
     *  @return Rectangle that defines the expected code location for 2d codes.
     */
    public RectF getCodeLocationArea2d() {
        return toRectF(Native.sc_barcode_scanner_settings_get_code_location_area_2d(handle));
    }


    /** Defines the expected location area for all 2d codes.
     *
     *  @param codeLocation Rectangle that defines the expected code location. Position is
     *                      defined by left and top of the RectF, width
     *                      and height are set to width and height of the rect.
     */
    public void setCodeLocationArea2d(RectF codeLocation) {
        long nativeRect = toNativeRect(codeLocation);
        Native.sc_barcode_scanner_settings_set_code_location_area_2d(handle, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }


    /**
     * Converts native position and size into RectF edges. For example, x=0.1, y=0.2, width=0.5,
     * height=0.3 gives RectF(0.1, 0.2, 0.6, 0.5).
     */
    private RectF toRectF(long nativeRect) {
        long nativePos = Native.ScRectangleF_position_get(nativeRect);
        long nativeSize = Native.ScRectangleF_size_get(nativeRect);

        float x = Native.ScPointF_x_get(nativePos);
        float y = Native.ScPointF_y_get(nativePos);

        float width = Native.ScSizeF_width_get(nativeSize);
        float height = Native.ScSizeF_height_get(nativeSize);

        return new RectF(x, y, x + width, y + height);
    }

    /**
     * This is the inverse of toRectF. RectF(0.1, 0.2, 0.6, 0.5) becomes a position of (0.1, 0.2)
     * and a size of (0.5, 0.3). The caller must free the result with delete_ScRectangleF, and a
     * null rect throws NullPointerException.
     */
    private long toNativeRect(RectF rect) {
        return Native.sc_rectangle_f_make(rect.left, rect.top, rect.width(), rect.height());
    }

    /** Allows to specify how the camera is configured during scanning.
     * @param focusMode One of the CAMERA_FOCUS_MODE constants.
     */
    public void setFocusMode(int focusMode) {
        Native.sc_barcode_scanner_settings_set_focus_mode(handle, focusMode);
    }

    /** Specifies how the camera is configured during scanning.
     * @return One of the CAMERA_FOCUS_MODE constants.
     */
    public int getFocusMode() {
        return Native.sc_barcode_scanner_settings_get_focus_mode(handle);
    }

    /** Sets the code location constraint for 1D barcodes.
     * @param constraint One of the CODE_LOCATION constants.
     */
    public void setCodeLocationConstraint1d(int constraint) {
        Native.sc_barcode_scanner_settings_set_code_location_constraint_1d(handle, constraint);
    }

    /** Sets the code location constraint for 2D barcodes.
     * @param constraint One of the CODE_LOCATION constants.
     */
    public void setCodeLocationConstraint2d(int constraint) {
        Native.sc_barcode_scanner_settings_set_code_location_constraint_2d(handle, constraint);
    }

    /** Gets the code location constraint for 1D barcodes.
     * @return The constraint to be used for 1D barcodes.
     */
    public int getCodeLocationConstraint1d() {
        return Native.sc_barcode_scanner_settings_get_code_location_constraint_1d(handle);
    }

    /** Gets the code location constraint for 2D barcodes.
     * @return The constraint to be used for 2D barcodes.
     */
    public int getCodeLocationConstraint2d() {
        return Native.sc_barcode_scanner_settings_get_code_location_constraint_2d(handle);
    }

    /**
     * Called only from NativeHandle.destroy(), and only for an owned, non-zero handle.
     */
    @Override
    protected void release(long timedSettings) {
        Native.sc_barcode_scanner_settings_release(timedSettings);
    }

    // Throws the given exception without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and any Throwable, checked or not, leaves
        // unchanged. The RuntimeException return type lets callers write "throw", which tells the
        // compiler the path ends.
        throw (T) thrown;
    }
}
