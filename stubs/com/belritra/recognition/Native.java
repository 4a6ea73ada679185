// Stand-in for the JNI face of the native barcode recognition library (SWIG style, one static
// member per native function), which cannot be had. Native objects are plain Java objects kept in
// a handle table. Settings, symbology settings, sessions, image descriptions and the small structs
// keep and return what they are given; settings map to and from JSON for the keys the app sends.
// Licence validation always refuses: every recognition context reports "licence key missing" (empty
// key) or "licence validation failed" (any other key) for each frame, has no features, and decodes
// nothing. No key passes it.
package com.belritra.recognition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Native {

    // ---------------------------------------------------------------------------------------------
    // Handle table
    // ---------------------------------------------------------------------------------------------

    private static final Map<Long, Object> handles = new HashMap<Long, Object>();
    /**
     * Handles count up from 1 and are never reused, so 0 never names an object and is what failing
     * calls return. With SWIG's JNI bindings each long would carry a C pointer instead.
     */
    private static long nextHandle = 1;

    private static synchronized long put(Object object) {
        long handle = nextHandle++;
        handles.put(handle, object);
        return handle;
    }

    private static synchronized <T> T get(long handle, Class<T> type) {
        Object object = handles.get(handle);
        // A zero, freed or wrongly typed handle throws IllegalArgumentException here. Native code
        // given a bad pointer makes no such check.
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " for handle " + handle);
        }
        return type.cast(object);
    }

    private static synchronized void remove(long handle) {
        handles.remove(handle);
    }

    /** Objects shared through retain/release; they leave the table when the last reference goes. */
    private static class Counted {
        int references = 1;
    }

    private static synchronized void retain(long handle) {
        get(handle, Counted.class).references++;
    }

    private static synchronized void release(long handle) {
        Object object = handles.get(handle);
        if (object instanceof Counted && --((Counted) object).references <= 0) {
            handles.remove(handle);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    private static final String[] SYMBOLOGY_NAMES = {
            "unknown", "ean13", "ean8", "upca", "upce", "code128", "code11", "code25", "code39",
            "code93", "interleaved-2-of-5", "qr", "micro-qr", "data-matrix", "pdf417",
            "micro-pdf417", "msi-plessey", "databar", "databar-expanded", "databar-limited",
            "codabar", "aztec", "maxicode", "two-digit-add-on", "five-digit-add-on", "kix",
            "rm4scc", "dotcode"
    };

    public static int SC_SYMBOLOGY_UNKNOWN_get() { return 0; }
    public static int SC_SYMBOLOGY_EAN13_get() { return 1; }
    public static int SC_SYMBOLOGY_EAN8_get() { return 2; }
    public static int SC_SYMBOLOGY_UPCA_get() { return 3; }
    public static int SC_SYMBOLOGY_UPCE_get() { return 4; }
    public static int SC_SYMBOLOGY_CODE128_get() { return 5; }
    public static int SC_SYMBOLOGY_CODE11_get() { return 6; }
    public static int SC_SYMBOLOGY_CODE25_get() { return 7; }
    public static int SC_SYMBOLOGY_CODE39_get() { return 8; }
    public static int SC_SYMBOLOGY_CODE93_get() { return 9; }
    public static int SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get() { return 10; }
    public static int SC_SYMBOLOGY_QR_get() { return 11; }
    public static int SC_SYMBOLOGY_MICRO_QR_get() { return 12; }
    public static int SC_SYMBOLOGY_DATA_MATRIX_get() { return 13; }
    public static int SC_SYMBOLOGY_PDF417_get() { return 14; }
    public static int SC_SYMBOLOGY_MICRO_PDF417_get() { return 15; }
    public static int SC_SYMBOLOGY_MSI_PLESSEY_get() { return 16; }
    public static int SC_SYMBOLOGY_GS1_DATABAR_get() { return 17; }
    public static int SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get() { return 18; }
    public static int SC_SYMBOLOGY_GS1_DATABAR_LIMITED_get() { return 19; }
    public static int SC_SYMBOLOGY_CODABAR_get() { return 20; }
    public static int SC_SYMBOLOGY_AZTEC_get() { return 21; }
    public static int SC_SYMBOLOGY_MAXICODE_get() { return 22; }
    public static int SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get() { return 23; }
    public static int SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get() { return 24; }
    public static int SC_SYMBOLOGY_KIX_get() { return 25; }
    public static int SC_SYMBOLOGY_RM4SCC_get() { return 26; }
    public static int SC_SYMBOLOGY_DOTCODE_get() { return 27; }

    // Context statuses. Features are reported as 1 (present) or 0, which equals SUCCESS and
    // UNKNOWN respectively.
    public static int SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get() { return 0; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get() { return 1; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get() { return 2; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get() { return 3; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get() { return 4; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get() { return 5; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_NO_NETWORK_CONNECTION_get() { return 6; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get() { return 7; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_400_get() { return 8; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_403_get() { return 9; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get() { return 10; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_EXPIRED_get() { return 11; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_PLATFORM_get() { return 12; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_APP_ID_get() { return 13; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_DEVICE_get() { return 14; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_SDK_VERSION_get() { return 15; }
    public static int SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get() { return 256; }

    public static int SC_SDK_FEATURE_SHOW_TEST_LICENSE_MESSAGE_get() { return 1; }
    public static int SC_SDK_FEATURE_SHOW_MUST_GO_ONLINE_MESSAGE_get() { return 2; }
    public static int SC_SDK_FEATURE_HIDE_LOGO_get() { return 3; }
    public static int SC_SDK_FEATURE_CASE_get() { return 4; }

    // Bit flags: checksums, focus modes, code directions and composite flags are OR-ed.
    public static int SC_CHECKSUM_NONE_get() { return 0; }
    public static int SC_CHECKSUM_MOD_10_get() { return 1; }
    public static int SC_CHECKSUM_MOD_11_get() { return 2; }
    public static int SC_CHECKSUM_MOD_47_get() { return 4; }
    public static int SC_CHECKSUM_MOD_43_get() { return 8; }
    public static int SC_CHECKSUM_MOD_103_get() { return 16; }
    public static int SC_CHECKSUM_MOD_1010_get() { return 32; }
    public static int SC_CHECKSUM_MOD_1110_get() { return 64; }
    public static int SC_CHECKSUM_MOD_16_get() { return 128; }

    public static int SC_CAMERA_FOCUS_MODE_UNKNOWN_get() { return 0; }
    public static int SC_CAMERA_FOCUS_MODE_FIXED_get() { return 1; }
    public static int SC_CAMERA_FOCUS_MODE_AUTO_get() { return 2; }
    public static int SC_CAMERA_FOCUS_MODE_MANUAL_get() { return 4; }

    public static int SC_CODE_DIRECTION_NONE_get() { return 0; }
    public static int SC_CODE_DIRECTION_LEFT_TO_RIGHT_get() { return 1; }
    public static int SC_CODE_DIRECTION_RIGHT_TO_LEFT_get() { return 2; }
    public static int SC_CODE_DIRECTION_TOP_TO_BOTTOM_get() { return 4; }
    public static int SC_CODE_DIRECTION_BOTTOM_TO_TOP_get() { return 8; }
    public static int SC_CODE_DIRECTION_VERTICAL_get() { return 12; }
    public static int SC_CODE_DIRECTION_HORIZONTAL_get() { return 3; }

    public static int SC_COMPOSITE_FLAG_NONE_get() { return 0; }
    public static int SC_COMPOSITE_FLAG_UNKNOWN_get() { return 1; }
    public static int SC_COMPOSITE_FLAG_LINKED_get() { return 2; }
    public static int SC_COMPOSITE_FLAG_GS1_A_get() { return 4; }
    public static int SC_COMPOSITE_FLAG_GS1_B_get() { return 8; }
    public static int SC_COMPOSITE_FLAG_GS1_C_get() { return 16; }

    public static int SC_IMAGE_LAYOUT_UNKNOWN_get() { return 0; }
    public static int SC_IMAGE_LAYOUT_GRAY_8U_get() { return 1; }
    public static int SC_IMAGE_LAYOUT_RGB_8U_get() { return 2; }
    public static int SC_IMAGE_LAYOUT_RGBA_8U_get() { return 3; }
    public static int SC_IMAGE_LAYOUT_ARGB_8U_get() { return 4; }
    public static int SC_IMAGE_LAYOUT_YPCBCR_8U_get() { return 5; }
    public static int SC_IMAGE_LAYOUT_YPCRCB_8U_get() { return 6; }
    public static int SC_IMAGE_LAYOUT_YUYV_8U_get() { return 7; }

    public static int SC_DEVICE_ORIENTATION_UNKNOWN_get() { return 0; }
    public static int SC_DEVICE_ORIENTATION_PORTRAIT_get() { return 1; }
    public static int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() { return 2; }
    public static int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get() { return 3; }
    public static int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get() { return 4; }

    public static int SC_FOCUS_RANGE_NEAR_get() { return 1; }
    public static int SC_FOCUS_RANGE_FAR_get() { return 2; }
    public static int SC_FOCUS_RANGE_FULL_get() { return 3; }

    public static int SC_FOCUS_TRIGGER_NONE_get() { return 0; }
    public static int SC_FOCUS_TRIGGER_AT_POINT_get() { return 1; }
    public static int SC_FOCUS_TRIGGER_CONTINUOUS_get() { return 2; }

    public static int SC_PLANE_CHANNEL_Y_get() { return 0; }
    public static int SC_PLANE_CHANNEL_U_get() { return 1; }
    public static int SC_PLANE_CHANNEL_V_get() { return 2; }

    public static int SC_PRESET_NONE_get() { return 0; }
    public static int SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get() { return 1; }
    public static int SC_PRESET_ENABLE_VIN_DECODING_get() { return 2; }
    public static int SC_PRESET_ENABLE_SSCC_DECODING_get() { return 4; }

    public static int SC_CODE_LOCATION_RESTRICT_get() { return 1; }
    public static int SC_CODE_LOCATION_HINT_get() { return 2; }
    public static int SC_CODE_LOCATION_IGNORE_get() { return 3; }

    public static int SC_CAMERA_FACING_DIRECTION_BACK_get() { return 1; }
    public static int SC_CAMERA_FACING_DIRECTION_FRONT_get() { return 2; }

    public static int SC_TRACKED_OBJECT_TYPE_BARCODE_get() { return 1; }

    public static String sc_get_framework_version() {
        // A fixed string in this stub: anything that shows or logs the framework version gets this
        // value.
        return "0.0.0-stand-in";
    }

    /** No licence is ever granted, so there is no licence name. */
    public static String sc_license_name() {
        return "";
    }

    public static String sc_context_status_flag_get_message(int status) {
        switch (status) {
            case 0: return "The status is not known.";
            case 1: return "No error.";
            case 2: return "Internal error.";
            case 3: return "No frame sequence has been started.";
            case 4: return "The image data is not supported.";
            case 5: return "The image data does not match its description.";
            case 6: return "The licence server could not be reached.";
            case 7: return "The licence could not be validated.";
            case 8: return "The licence could not be validated (invalid request).";
            case 9: return "The licence could not be validated (access denied).";
            case 10: return "The licence key is missing.";
            case 11: return "The licence key has expired.";
            case 12: return "The licence key is not valid for this platform.";
            case 13: return "The licence key is not valid for this application.";
            case 14: return "The licence key is not valid for this device.";
            case 15: return "The licence key is not valid for this SDK version.";
            default:
                if (status > SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get()) {
                    return "The licence does not include feature "
                            + (status - SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get()) + ".";
                }
                return "Unknown status " + status + ".";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Small structs
    // ---------------------------------------------------------------------------------------------

    private static class ScPoint { int x; int y; }
    private static class ScPointF { float x; float y; }
    private static class ScSizeF { float width; float height; }

    private static class ScRectangleF {
        final long position = put(new ScPointF());
        final long size = put(new ScSizeF());

        ScRectangleF set(float x, float y, float width, float height) {
            ScPointF p = get(position, ScPointF.class);
            p.x = x;
            p.y = y;
            ScSizeF s = get(size, ScSizeF.class);
            s.width = width;
            s.height = height;
            return this;
        }

        ScRectangleF set(ScRectangleF other) {
            ScPointF p = get(other.position, ScPointF.class);
            ScSizeF s = get(other.size, ScSizeF.class);
            return set(p.x, p.y, s.width, s.height);
        }

        float[] values() {
            ScPointF p = get(position, ScPointF.class);
            ScSizeF s = get(size, ScSizeF.class);
            return new float[] {p.x, p.y, s.width, s.height};
        }

        void free() {
            remove(position);
            remove(size);
        }
    }

    private static class ScQuadrilateral {
        final long topLeft = put(new ScPoint());
        final long topRight = put(new ScPoint());
        final long bottomLeft = put(new ScPoint());
        final long bottomRight = put(new ScPoint());
    }

    private static class ScError { String message = ""; }

    private static class ScProcessFrameResult { int status; }

    private static class ScEncodingRange {
        String encoding;
        long start;
        long end;
    }

    public static long sc_point_f_make(float x, float y) {
        ScPointF p = new ScPointF();
        p.x = x;
        p.y = y;
        return put(p);
    }

    public static long sc_rectangle_f_make(float x, float y, float width, float height) {
        return put(new ScRectangleF().set(x, y, width, height));
    }

    public static float ScPointF_x_get(long point) { return get(point, ScPointF.class).x; }
    public static float ScPointF_y_get(long point) { return get(point, ScPointF.class).y; }
    public static int ScPoint_x_get(long point) { return get(point, ScPoint.class).x; }
    public static int ScPoint_y_get(long point) { return get(point, ScPoint.class).y; }
    public static float ScSizeF_width_get(long size) { return get(size, ScSizeF.class).width; }
    public static float ScSizeF_height_get(long size) { return get(size, ScSizeF.class).height; }
    public static long ScRectangleF_position_get(long rect) { return get(rect, ScRectangleF.class).position; }
    public static long ScRectangleF_size_get(long rect) { return get(rect, ScRectangleF.class).size; }

    public static long ScQuadrilateral_top_left_get(long q) { return get(q, ScQuadrilateral.class).topLeft; }
    public static long ScQuadrilateral_top_right_get(long q) { return get(q, ScQuadrilateral.class).topRight; }
    public static long ScQuadrilateral_bottom_left_get(long q) { return get(q, ScQuadrilateral.class).bottomLeft; }
    public static long ScQuadrilateral_bottom_right_get(long q) { return get(q, ScQuadrilateral.class).bottomRight; }

    public static void delete_ScPoint(long point) {
        remove(point);
    }

    public static void delete_ScRectangleF(long rect) {
        get(rect, ScRectangleF.class).free();
        remove(rect);
    }

    public static void delete_ScQuadrilateral(long q) {
        ScQuadrilateral quad = get(q, ScQuadrilateral.class);
        remove(quad.topLeft);
        remove(quad.topRight);
        remove(quad.bottomLeft);
        remove(quad.bottomRight);
        remove(q);
    }

    private static long copyQuadrilateral(int[] corners) {
        ScQuadrilateral quad = new ScQuadrilateral();
        long[] points = {quad.topLeft, quad.topRight, quad.bottomLeft, quad.bottomRight};
        for (int i = 0; i < 4; i++) {
            ScPoint p = get(points[i], ScPoint.class);
            p.x = corners[2 * i];
            p.y = corners[2 * i + 1];
        }
        return put(quad);
    }

    public static long new_ScError() {
        return put(new ScError());
    }

    public static String ScError_message_get(long error) {
        return get(error, ScError.class).message;
    }

    public static void delete_ScError(long error) {
        remove(error);
    }

    public static int ScProcessFrameResult_status_get(long result) {
        return get(result, ScProcessFrameResult.class).status;
    }

    public static void delete_ScProcessFrameResult(long result) {
        remove(result);
    }

    // ---------------------------------------------------------------------------------------------
    // Recognition context
    // ---------------------------------------------------------------------------------------------

    private static class ContextState extends Counted {
        String licenseKey;
        String cacheDir;
        String platform;
        String osVersion;
        String frameworkName;
        String deviceModel;
        String appId;
        String deviceId;
        String deviceName;
        float latitude;
        float longitude;
        int deviceOrientation = SC_DEVICE_ORIENTATION_UNKNOWN_get();
        int cameraFacing = SC_CAMERA_FACING_DIRECTION_BACK_get();
        /** The outcome of the licence check: never SUCCESS. */
        int licenseStatus;
        boolean sequenceStarted = false;
        long frameId = 0;
    }

    /**
     * engineLocation is neither stored nor used in this stub, and the other identity arguments are
     * only kept in the state, never read back.
     */
    public static long sc_recognition_context_new_full(String licenseKey, String cacheDir, String platform,
            String osVersion, String frameworkName, String deviceModel, String appId, String deviceId,
            String engineLocation) {
        ContextState context = new ContextState();
        context.licenseKey = licenseKey;
        context.cacheDir = cacheDir;
        context.platform = platform;
        context.osVersion = osVersion;
        context.frameworkName = frameworkName;
        context.deviceModel = deviceModel;
        context.appId = appId;
        context.deviceId = deviceId;
        // There is no licence server: a missing key is reported as such, any other key as failed.
        context.licenseStatus = (licenseKey == null || licenseKey.isEmpty())
                ? SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get()
                : SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get();
        return put(context);
    }

    public static void sc_recognition_context_release(long context) {
        release(context);
    }

    public static void sc_recognition_context_start_new_frame_sequence(long context) {
        get(context, ContextState.class).sequenceStarted = true;
    }

    public static void sc_recognition_context_end_frame_sequence(long context) {
        get(context, ContextState.class).sequenceStarted = false;
    }

    public static void sc_recognition_context_set_geographical_location(long context, float latitude, float longitude) {
        ContextState c = get(context, ContextState.class);
        c.latitude = latitude;
        c.longitude = longitude;
    }

    public static void sc_recognition_context_set_device_name(long context, String name) {
        get(context, ContextState.class).deviceName = name;
    }

    public static void sc_recognition_context_report_device_orientation(long context, int orientation) {
        get(context, ContextState.class).deviceOrientation = orientation;
    }

    public static void sc_recognition_context_report_camera_facing_direction(long context, int facing) {
        get(context, ContextState.class).cameraFacing = facing;
    }

    /** Features come with a licence; without one the context has none. */
    public static int sc_recognition_context_has_feature(long context, int feature) {
        get(context, ContextState.class);
        return 0;
    }

    private static long frameResult(ContextState context, int status) {
        ScProcessFrameResult result = new ScProcessFrameResult();
        result.status = status;
        return put(result);
    }

    public static long sc_recognition_context_process_frame(long context, long description, byte[] data) {
        ContextState c = get(context, ContextState.class);
        ImageDescriptionState d = get(description, ImageDescriptionState.class);
        if (!c.sequenceStarted) {
            return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get());
        }
        if (d.layout == SC_IMAGE_LAYOUT_UNKNOWN_get() || d.width <= 0 || d.height <= 0) {
            return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get());
        }
        if (data == null || data.length < d.memorySize) {
            return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get());
        }
        c.frameId++;
        // Frames are only decoded under a valid licence, which this library never grants.
        return frameResult(c, c.licenseStatus);
    }

    public static long sc_recognition_context_process_planes(long context, long planes, int size) {
        ContextState c = get(context, ContextState.class);
        PlaneArray array = get(planes, PlaneArray.class);
        if (!c.sequenceStarted) {
            return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get());
        }
        if (size != 3 || array.planes.length != size) {
            return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get());
        }
        for (long plane : array.planes) {
            if (get(plane, ImagePlane.class).buffer == null) {
                return frameResult(c, SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get());
            }
        }
        c.frameId++;
        return frameResult(c, c.licenseStatus);
    }

    // ---------------------------------------------------------------------------------------------
    // Image descriptions and planes
    // ---------------------------------------------------------------------------------------------

    private static class ImageDescriptionState {
        int layout = SC_IMAGE_LAYOUT_UNKNOWN_get();
        long width;
        long height;
        long firstPlaneOffset;
        long firstPlaneRowBytes;
        long secondPlaneOffset;
        long secondPlaneRowBytes;
        long memorySize;
    }

    public static long sc_image_description_new() { return put(new ImageDescriptionState()); }
    public static void sc_image_description_release(long d) { remove(d); }
    public static long sc_image_description_get_width(long d) { return get(d, ImageDescriptionState.class).width; }
    public static void sc_image_description_set_width(long d, int v) { get(d, ImageDescriptionState.class).width = v; }
    public static long sc_image_description_get_height(long d) { return get(d, ImageDescriptionState.class).height; }
    public static void sc_image_description_set_height(long d, int v) { get(d, ImageDescriptionState.class).height = v; }
    public static long sc_image_description_get_first_plane_offset(long d) { return get(d, ImageDescriptionState.class).firstPlaneOffset; }
    public static void sc_image_description_set_first_plane_offset(long d, int v) { get(d, ImageDescriptionState.class).firstPlaneOffset = v; }
    public static long sc_image_description_get_first_plane_row_bytes(long d) { return get(d, ImageDescriptionState.class).firstPlaneRowBytes; }
    public static void sc_image_description_set_first_plane_row_bytes(long d, int v) { get(d, ImageDescriptionState.class).firstPlaneRowBytes = v; }
    public static long sc_image_description_get_second_plane_offset(long d) { return get(d, ImageDescriptionState.class).secondPlaneOffset; }
    public static void sc_image_description_set_second_plane_offset(long d, int v) { get(d, ImageDescriptionState.class).secondPlaneOffset = v; }
    public static long sc_image_description_get_second_plane_row_bytes(long d) { return get(d, ImageDescriptionState.class).secondPlaneRowBytes; }
    public static void sc_image_description_set_second_plane_row_bytes(long d, int v) { get(d, ImageDescriptionState.class).secondPlaneRowBytes = v; }
    public static int sc_image_description_get_layout(long d) { return get(d, ImageDescriptionState.class).layout; }
    public static void sc_image_description_set_layout(long d, int v) { get(d, ImageDescriptionState.class).layout = v; }
    public static long sc_image_description_get_memory_size(long d) { return get(d, ImageDescriptionState.class).memorySize; }
    public static void sc_image_description_set_memory_size(long d, int v) { get(d, ImageDescriptionState.class).memorySize = v; }

    private static class ImagePlane {
        int channel;
        int width;
        int height;
        int subsamplingX;
        int subsamplingY;
        int pixelStride;
        int rowStride;
        ByteBuffer buffer;
    }

    private static class PlaneArray {
        long[] planes;
    }

    public static long sc_image_plane_make_array(int size) {
        PlaneArray array = new PlaneArray();
        array.planes = new long[size];
        for (int i = 0; i < size; i++) {
            array.planes[i] = put(new ImagePlane());
        }
        return put(array);
    }

    public static long sc_image_plane_array_get(long array, int index) {
        return get(array, PlaneArray.class).planes[index];
    }

    public static void sc_image_plane_assign(long plane, int channel, int width, int height, int subsamplingX,
            int subsamplingY, int pixelStride, int rowStride) {
        ImagePlane p = get(plane, ImagePlane.class);
        p.channel = channel;
        p.width = width;
        p.height = height;
        p.subsamplingX = subsamplingX;
        p.subsamplingY = subsamplingY;
        p.pixelStride = pixelStride;
        p.rowStride = rowStride;
    }

    public static void sc_image_plane_set_buffer(long plane, ByteBuffer buffer) {
        get(plane, ImagePlane.class).buffer = buffer;
    }

    public static void sc_image_plane_free_array(long array) {
        for (long plane : get(array, PlaneArray.class).planes) {
            remove(plane);
        }
        remove(array);
    }

    /**
     * Copies a chroma plane of width x height samples into every second byte of dst, starting at
     * offset: planes U and V written at offsets o and o + 1 interleave into one chroma plane.
     */
    public static void sc_copy_direct_uv_buffer_plane(ByteBuffer src, byte[] dst, int offset, int width,
            int pixelStride, int rowStride, int height) {
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                dst[offset + 2 * (row * width + column)] = src.get(row * rowStride + column * pixelStride);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Symbologies and their settings
    // ---------------------------------------------------------------------------------------------

    public static String sc_symbology_to_string(int symbology) {
        return (symbology > 0 && symbology < SYMBOLOGY_NAMES.length) ? SYMBOLOGY_NAMES[symbology] : "unknown";
    }

    /** Names are matched ignoring case; upc12 is the older name of upca. */
    public static int sc_symbology_from_string(String name) {
        if (name != null) {
            String lower = name.toLowerCase(Locale.US);
            if (lower.equals("upc12")) {
                return SC_SYMBOLOGY_UPCA_get();
            }
            for (int i = 1; i < SYMBOLOGY_NAMES.length; i++) {
                if (SYMBOLOGY_NAMES[i].equals(lower)) {
                    return i;
                }
            }
        }
        return SC_SYMBOLOGY_UNKNOWN_get();
    }

    private static final String[] CHECKSUM_NAMES = {
            "mod10", "mod11", "mod47", "mod43", "mod103", "mod1010", "mod1110", "mod16"
    };

    private static class SymbologyState extends Counted {
        final int symbology;
        boolean enabled = false;
        boolean colorInvertedEnabled = false;
        final Set<String> extensions = new LinkedHashSet<String>();
        int checksums = SC_CHECKSUM_NONE_get();
        short[] activeSymbolCounts = new short[0];

        SymbologyState(int symbology) {
            this.symbology = symbology;
        }

        SymbologyState copy() {
            SymbologyState copy = new SymbologyState(symbology);
            copy.enabled = enabled;
            copy.colorInvertedEnabled = colorInvertedEnabled;
            copy.extensions.addAll(extensions);
            copy.checksums = checksums;
            copy.activeSymbolCounts = activeSymbolCounts.clone();
            return copy;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("enabled", enabled);
            json.put("colorInvertedEnabled", colorInvertedEnabled);
            json.put("extensions", new JSONArray(extensions));
            JSONArray checksumNames = new JSONArray();
            for (int i = 0; i < CHECKSUM_NAMES.length; i++) {
                if ((checksums & (1 << i)) != 0) {
                    checksumNames.put(CHECKSUM_NAMES[i]);
                }
            }
            json.put("checksums", checksumNames);
            JSONArray counts = new JSONArray();
            for (short count : activeSymbolCounts) {
                counts.put(count);
            }
            json.put("activeSymbolCounts", counts);
            return json;
        }

        void fromJson(JSONObject json) throws JSONException {
            enabled = json.optBoolean("enabled", enabled);
            colorInvertedEnabled = json.optBoolean("colorInvertedEnabled", colorInvertedEnabled);
            if (json.has("extensions")) {
                JSONArray names = json.getJSONArray("extensions");
                extensions.clear();
                for (int i = 0; i < names.length(); i++) {
                    extensions.add(names.getString(i));
                }
            }
            if (json.has("checksums")) {
                JSONArray names = json.getJSONArray("checksums");
                checksums = SC_CHECKSUM_NONE_get();
                for (int i = 0; i < names.length(); i++) {
                    int index = java.util.Arrays.asList(CHECKSUM_NAMES).indexOf(names.getString(i).toLowerCase(Locale.US));
                    if (index < 0) {
                        throw new JSONException("unknown checksum '" + names.getString(i) + "'");
                    }
                    checksums |= 1 << index;
                }
            }
            if (json.has("activeSymbolCounts")) {
                JSONArray counts = json.getJSONArray("activeSymbolCounts");
                activeSymbolCounts = new short[counts.length()];
                for (int i = 0; i < counts.length(); i++) {
                    activeSymbolCounts[i] = (short) counts.getInt(i);
                }
            }
        }
    }

    public static void sc_symbology_settings_retain(long s) { retain(s); }
    public static void sc_symbology_settings_release(long s) { release(s); }
    public static int sc_symbology_settings_get_symbology(long s) { return get(s, SymbologyState.class).symbology; }
    public static int sc_symbology_settings_is_enabled(long s) { return get(s, SymbologyState.class).enabled ? 1 : 0; }
    public static void sc_symbology_settings_set_enabled(long s, int enabled) { get(s, SymbologyState.class).enabled = enabled != 0; }

    public static int sc_symbology_settings_is_color_inverted_enabled(long s) {
        return get(s, SymbologyState.class).colorInvertedEnabled ? 1 : 0;
    }

    public static void sc_symbology_settings_set_color_inverted_enabled(long s, int enabled) {
        get(s, SymbologyState.class).colorInvertedEnabled = enabled != 0;
    }

    public static int sc_symbology_settings_is_extension_enabled(long s, String extension) {
        return get(s, SymbologyState.class).extensions.contains(extension) ? 1 : 0;
    }

    public static void sc_symbology_settings_set_extension_enabled(long s, String extension, int enabled) {
        Set<String> extensions = get(s, SymbologyState.class).extensions;
        if (enabled != 0) {
            extensions.add(extension);
        } else {
            extensions.remove(extension);
        }
    }

    public static int sc_symbology_settings_get_checksums(long s) { return get(s, SymbologyState.class).checksums; }
    public static void sc_symbology_settings_set_checksums(long s, int checksums) { get(s, SymbologyState.class).checksums = checksums; }

    public static int sc_symbology_settings_get_active_symbol_counts_length(long s) {
        return get(s, SymbologyState.class).activeSymbolCounts.length;
    }

    public static void sc_symbology_settings_fill_active_symbol_counts(long s, byte[] counts) {
        short[] active = get(s, SymbologyState.class).activeSymbolCounts;
        for (int i = 0; i < active.length && i < counts.length; i++) {
            counts[i] = (byte) active[i];
        }
    }

    public static void sc_symbology_settings_set_active_symbol_counts2(long s, short[] counts, int length) {
        get(s, SymbologyState.class).activeSymbolCounts = java.util.Arrays.copyOf(counts, length);
    }

    private static class StringArray {
        final List<String> strings = new ArrayList<String>();
    }

    public static long sc_symbology_settings_get_enabled_extensions(long s) {
        StringArray array = new StringArray();
        array.strings.addAll(get(s, SymbologyState.class).extensions);
        return put(array);
    }

    public static String sc_string_array_get_at(long array, int index) {
        List<String> strings = get(array, StringArray.class).strings;
        return index < strings.size() ? strings.get(index) : null;
    }

    public static void sc_string_array_free(long array) {
        remove(array);
    }

    // ---------------------------------------------------------------------------------------------
    // Barcode scanner settings
    // ---------------------------------------------------------------------------------------------

    private static final String[] CONSTRAINT_NAMES = {null, "restrict", "hint", "ignore"};
    private static final String[] FOCUS_MODE_NAMES = {"unknown", "fixed", "auto", null, "manual"};

    private static class SettingsState extends Counted {
        final Map<Integer, Long> symbologies = new LinkedHashMap<Integer, Long>();
        final Map<String, Integer> properties = new LinkedHashMap<String, Integer>();
        int codeDuplicateFilter = 0;
        int codeCachingDuration = -1;
        long maxNumberOfCodesPerFrame = 1;
        int codeDirectionHint = SC_CODE_DIRECTION_LEFT_TO_RIGHT_get();
        int focusMode = SC_CAMERA_FOCUS_MODE_UNKNOWN_get();
        final ScRectangleF searchArea = new ScRectangleF().set(0, 0, 1, 1);
        final ScRectangleF codeLocationArea1d = new ScRectangleF().set(0, 0, 1, 1);
        final ScRectangleF codeLocationArea2d = new ScRectangleF().set(0, 0, 1, 1);
        final long searchAreaHandle = put(searchArea);
        final long codeLocationArea1dHandle = put(codeLocationArea1d);
        final long codeLocationArea2dHandle = put(codeLocationArea2d);
        int codeLocationConstraint1d = SC_CODE_LOCATION_HINT_get();
        int codeLocationConstraint2d = SC_CODE_LOCATION_HINT_get();
        float hotSpotX = 0.5f;
        float hotSpotY = 0.5f;

        SettingsState() {
            for (int symbology = 1; symbology < SYMBOLOGY_NAMES.length; symbology++) {
                symbologies.put(symbology, put(new SymbologyState(symbology)));
            }
        }

        SymbologyState symbology(int symbology) {
            Long handle = symbologies.get(symbology);
            if (handle == null) {
                throw new IllegalArgumentException("unknown symbology " + symbology);
            }
            return get(handle, SymbologyState.class);
        }

        SettingsState copy() {
            SettingsState copy = new SettingsState();
            for (Map.Entry<Integer, Long> entry : symbologies.entrySet()) {
                remove(copy.symbologies.get(entry.getKey()));
                copy.symbologies.put(entry.getKey(), put(get(entry.getValue(), SymbologyState.class).copy()));
            }
            copy.properties.putAll(properties);
            copy.codeDuplicateFilter = codeDuplicateFilter;
            copy.codeCachingDuration = codeCachingDuration;
            copy.maxNumberOfCodesPerFrame = maxNumberOfCodesPerFrame;
            copy.codeDirectionHint = codeDirectionHint;
            copy.focusMode = focusMode;
            copy.searchArea.set(searchArea);
            copy.codeLocationArea1d.set(codeLocationArea1d);
            copy.codeLocationArea2d.set(codeLocationArea2d);
            copy.codeLocationConstraint1d = codeLocationConstraint1d;
            copy.codeLocationConstraint2d = codeLocationConstraint2d;
            copy.hotSpotX = hotSpotX;
            copy.hotSpotY = hotSpotY;
            return copy;
        }

        void free() {
            for (long handle : symbologies.values()) {
                release(handle);
            }
            for (ScRectangleF rect : new ScRectangleF[] {searchArea, codeLocationArea1d, codeLocationArea2d}) {
                rect.free();
            }
            remove(searchAreaHandle);
            remove(codeLocationArea1dHandle);
            remove(codeLocationArea2dHandle);
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            JSONObject symbologiesJson = new JSONObject();
            for (Map.Entry<Integer, Long> entry : symbologies.entrySet()) {
                symbologiesJson.put(SYMBOLOGY_NAMES[entry.getKey()],
                        get(entry.getValue(), SymbologyState.class).toJson());
            }
            json.put("symbologies", symbologiesJson);
            json.put("properties", new JSONObject(properties));
            json.put("codeDuplicateFilter", codeDuplicateFilter);
            json.put("codeCachingDuration", codeCachingDuration);
            json.put("maxNumberOfCodesPerFrame", maxNumberOfCodesPerFrame);
            json.put("codeDirectionHint", codeDirectionHint);
            json.put("focusMode", FOCUS_MODE_NAMES[focusMode]);
            json.put("searchArea", rectToJson(searchArea));
            json.put("codeLocationArea1d", rectToJson(codeLocationArea1d));
            json.put("codeLocationArea2d", rectToJson(codeLocationArea2d));
            json.put("codeLocationConstraint1d", CONSTRAINT_NAMES[codeLocationConstraint1d]);
            json.put("codeLocationConstraint2d", CONSTRAINT_NAMES[codeLocationConstraint2d]);
            return json;
        }

        /** Keys the settings do not know are left alone, so a whole options object can be passed. */
        void fromJson(JSONObject json) throws JSONException {
            Object symbologiesJson = json.opt("symbologies");
            if (symbologiesJson instanceof JSONArray) {
                JSONArray names = (JSONArray) symbologiesJson;
                for (int i = 0; i < names.length(); i++) {
                    symbology(symbologyNamed(names.getString(i))).enabled = true;
                }
            } else if (symbologiesJson instanceof JSONObject) {
                JSONObject byName = (JSONObject) symbologiesJson;
                for (Iterator<String> it = byName.keys(); it.hasNext(); ) {
                    String name = it.next();
                    SymbologyState settings = symbology(symbologyNamed(name));
                    Object value = byName.get(name);
                    if (value instanceof Boolean) {
                        settings.enabled = (Boolean) value;
                    } else {
                        settings.fromJson(byName.getJSONObject(name));
                    }
                }
            } else if (symbologiesJson != null) {
                throw new JSONException("'symbologies' must be an array or an object");
            }
            if (json.has("properties")) {
                JSONObject propertiesJson = json.getJSONObject("properties");
                for (Iterator<String> it = propertiesJson.keys(); it.hasNext(); ) {
                    String name = it.next();
                    Object value = propertiesJson.get(name);
                    properties.put(name, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : propertiesJson.getInt(name));
                }
            }
            if (json.has("codeDuplicateFilter")) {
                codeDuplicateFilter = json.getInt("codeDuplicateFilter");
            }
            if (json.has("codeCachingDuration")) {
                codeCachingDuration = json.getInt("codeCachingDuration");
            }
            if (json.has("maxNumberOfCodesPerFrame")) {
                maxNumberOfCodesPerFrame = json.getLong("maxNumberOfCodesPerFrame");
            }
            if (json.has("codeDirectionHint")) {
                codeDirectionHint = json.getInt("codeDirectionHint");
            }
            if (json.has("focusMode")) {
                focusMode = indexOf(FOCUS_MODE_NAMES, json.getString("focusMode"), "focus mode");
            }
            if (json.has("searchArea")) {
                rectFromJson(json.getJSONObject("searchArea"), searchArea);
            }
            if (json.has("codeLocationArea1d")) {
                rectFromJson(json.getJSONObject("codeLocationArea1d"), codeLocationArea1d);
            }
            if (json.has("codeLocationArea2d")) {
                rectFromJson(json.getJSONObject("codeLocationArea2d"), codeLocationArea2d);
            }
            if (json.has("codeLocationConstraint1d")) {
                codeLocationConstraint1d = indexOf(CONSTRAINT_NAMES, json.getString("codeLocationConstraint1d"), "constraint");
            }
            if (json.has("codeLocationConstraint2d")) {
                codeLocationConstraint2d = indexOf(CONSTRAINT_NAMES, json.getString("codeLocationConstraint2d"), "constraint");
            }
        }
    }

    private static int symbologyNamed(String name) throws JSONException {
        int symbology = sc_symbology_from_string(name);
        if (symbology == SC_SYMBOLOGY_UNKNOWN_get()) {
            throw new JSONException("unknown symbology '" + name + "'");
        }
        return symbology;
    }

    private static int indexOf(String[] names, String name, String what) throws JSONException {
        for (int i = 0; i < names.length; i++) {
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        throw new JSONException("unknown " + what + " '" + name + "'");
    }

    private static JSONObject rectToJson(ScRectangleF rect) throws JSONException {
        float[] v = rect.values();
        JSONObject json = new JSONObject();
        json.put("x", v[0]);
        json.put("y", v[1]);
        json.put("width", v[2]);
        json.put("height", v[3]);
        return json;
    }

    private static void rectFromJson(JSONObject json, ScRectangleF rect) throws JSONException {
        rect.set((float) json.getDouble("x"), (float) json.getDouble("y"),
                (float) json.getDouble("width"), (float) json.getDouble("height"));
    }

    private static SettingsState settings(long handle) {
        return get(handle, SettingsState.class);
    }

    /** The presets switch on the symbologies they are named after. */
    public static long sc_barcode_scanner_settings_new_with_preset(int preset) {
        SettingsState settings = new SettingsState();
        if ((preset & SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get()) != 0) {
            for (int symbology : new int[] {SC_SYMBOLOGY_EAN13_get(), SC_SYMBOLOGY_EAN8_get(),
                    SC_SYMBOLOGY_UPCA_get(), SC_SYMBOLOGY_UPCE_get()}) {
                settings.symbology(symbology).enabled = true;
            }
        }
        if ((preset & SC_PRESET_ENABLE_VIN_DECODING_get()) != 0) {
            settings.symbology(SC_SYMBOLOGY_CODE39_get()).enabled = true;
            settings.symbology(SC_SYMBOLOGY_DATA_MATRIX_get()).enabled = true;
        }
        if ((preset & SC_PRESET_ENABLE_SSCC_DECODING_get()) != 0) {
            settings.symbology(SC_SYMBOLOGY_CODE128_get()).enabled = true;
        }
        return put(settings);
    }

    public static long sc_barcode_scanner_settings_new_from_json(String json, long error) {
        SettingsState settings = new SettingsState();
        try {
            settings.fromJson(new JSONObject(json));
            return put(settings);
        } catch (JSONException | RuntimeException e) {
            settings.free();
            get(error, ScError.class).message = e.getMessage();
            return 0;
        }
    }

    public static String sc_barcode_scanner_settings_as_json(long handle) {
        try {
            return settings(handle).toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long sc_barcode_scanner_settings_clone(long handle) {
        return put(settings(handle).copy());
    }

    public static void sc_barcode_scanner_settings_release(long handle) {
        SettingsState settings = settings(handle);
        if (settings.references == 1) {
            settings.free();
        }
        release(handle);
    }

    public static long sc_barcode_scanner_settings_get_symbology_settings(long handle, int symbology) {
        settings(handle).symbology(symbology);
        return settings(handle).symbologies.get(symbology);
    }

    public static void sc_barcode_scanner_settings_set_symbology_enabled(long handle, int symbology, int enabled) {
        settings(handle).symbology(symbology).enabled = enabled != 0;
    }

    /** Properties that were never set read -1. */
    public static int sc_barcode_scanner_settings_get_property(long handle, String key) {
        Integer value = settings(handle).properties.get(key);
        return value != null ? value : -1;
    }

    public static void sc_barcode_scanner_settings_set_property(long handle, String key, int value) {
        settings(handle).properties.put(key, value);
    }

    public static int sc_barcode_scanner_settings_get_code_duplicate_filter(long h) { return settings(h).codeDuplicateFilter; }
    public static void sc_barcode_scanner_settings_set_code_duplicate_filter(long h, int v) { settings(h).codeDuplicateFilter = v; }
    public static int sc_barcode_scanner_settings_get_code_caching_duration(long h) { return settings(h).codeCachingDuration; }
    public static void sc_barcode_scanner_settings_set_code_caching_duration(long h, int v) { settings(h).codeCachingDuration = v; }
    public static long sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(long h) { return settings(h).maxNumberOfCodesPerFrame; }
    public static void sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(long h, int v) { settings(h).maxNumberOfCodesPerFrame = v; }
    public static int sc_barcode_scanner_settings_get_code_direction_hint(long h) { return settings(h).codeDirectionHint; }
    public static void sc_barcode_scanner_settings_set_code_direction_hint(long h, int v) { settings(h).codeDirectionHint = v; }
    public static int sc_barcode_scanner_settings_get_focus_mode(long h) { return settings(h).focusMode; }
    public static void sc_barcode_scanner_settings_set_focus_mode(long h, int v) { settings(h).focusMode = v; }
    public static int sc_barcode_scanner_settings_get_code_location_constraint_1d(long h) { return settings(h).codeLocationConstraint1d; }
    public static void sc_barcode_scanner_settings_set_code_location_constraint_1d(long h, int v) { settings(h).codeLocationConstraint1d = v; }
    public static int sc_barcode_scanner_settings_get_code_location_constraint_2d(long h) { return settings(h).codeLocationConstraint2d; }
    public static void sc_barcode_scanner_settings_set_code_location_constraint_2d(long h, int v) { settings(h).codeLocationConstraint2d = v; }

    /** The areas are returned as rectangles owned by the settings; callers do not delete them. */
    public static long sc_barcode_scanner_settings_get_search_area(long h) { return settings(h).searchAreaHandle; }
    public static long sc_barcode_scanner_settings_get_code_location_area_1d(long h) { return settings(h).codeLocationArea1dHandle; }
    public static long sc_barcode_scanner_settings_get_code_location_area_2d(long h) { return settings(h).codeLocationArea2dHandle; }

    public static void sc_barcode_scanner_settings_set_search_area(long h, long rect) {
        settings(h).searchArea.set(get(rect, ScRectangleF.class));
    }

    public static void sc_barcode_scanner_settings_set_code_location_area_1d(long h, long rect) {
        settings(h).codeLocationArea1d.set(get(rect, ScRectangleF.class));
    }

    public static void sc_barcode_scanner_settings_set_code_location_area_2d(long h, long rect) {
        settings(h).codeLocationArea2d.set(get(rect, ScRectangleF.class));
    }

    /**
     * Codes are searched for and accepted only inside the given area, around the hot spot. An area
     * covering the whole frame restricts nothing, so the locations are then only a hint.
     */
    public static void sc_barcode_scanner_settings_set_restricted_scan_area(long h, long rect, long hotSpot,
            int portrait) {
        SettingsState settings = settings(h);
        ScRectangleF area = get(rect, ScRectangleF.class);
        ScPointF point = get(hotSpot, ScPointF.class);
        settings.searchArea.set(area);
        settings.codeLocationArea1d.set(area);
        settings.codeLocationArea2d.set(area);
        float[] v = area.values();
        boolean wholeFrame = v[0] <= 0 && v[1] <= 0 && v[0] + v[2] >= 1 && v[1] + v[3] >= 1;
        int constraint = wholeFrame ? SC_CODE_LOCATION_HINT_get() : SC_CODE_LOCATION_RESTRICT_get();
        settings.codeLocationConstraint1d = constraint;
        settings.codeLocationConstraint2d = constraint;
        settings.hotSpotX = point.x;
        settings.hotSpotY = point.y;
    }

    // ---------------------------------------------------------------------------------------------
    // Scanner, session, barcodes
    // ---------------------------------------------------------------------------------------------

    private static class ScannerState extends Counted {
        long context;
        SettingsState settings;
        long session;
    }

    private static class SessionState extends Counted {
        final List<Long> newlyRecognized = new ArrayList<Long>();
        final List<Long> newlyLocalized = new ArrayList<Long>();
        final List<Long> allRecognized = new ArrayList<Long>();
        /**
         * Nothing in this stub updates a session: processing a frame touches no session, so this
         * stays -1 and all three code lists stay empty.
         */
        long lastProcessedFrameId = -1;
    }

    private static class BarcodeArray {
        final List<Long> barcodes = new ArrayList<Long>();
    }

    public static long sc_barcode_scanner_new_with_settings(long context, long settings) {
        ScannerState scanner = new ScannerState();
        retain(context);
        scanner.context = context;
        scanner.settings = settings(settings).copy();
        scanner.session = put(new SessionState());
        return put(scanner);
    }

    public static void sc_barcode_scanner_apply_settings(long scanner, long settings) {
        ScannerState s = get(scanner, ScannerState.class);
        SettingsState old = s.settings;
        s.settings = settings(settings).copy();
        old.free();
    }

    public static long sc_barcode_scanner_get_session(long scanner) {
        return get(scanner, ScannerState.class).session;
    }

    public static int sc_barcode_scanner_is_setup_complete(long scanner) {
        get(scanner, ScannerState.class);
        // This stub reports setup as complete at once for any live scanner, so
        // wait_for_setup_completed returns 1 without waiting.
        return 1;
    }

    public static int sc_barcode_scanner_wait_for_setup_completed(long scanner) {
        return sc_barcode_scanner_is_setup_complete(scanner);
    }

    public static void sc_barcode_scanner_release(long scanner) {
        ScannerState s = get(scanner, ScannerState.class);
        if (s.references == 1) {
            s.settings.free();
            release(s.session);
            release(s.context);
        }
        release(scanner);
    }

    public static void sc_barcode_scanner_session_retain(long session) { retain(session); }
    public static void sc_barcode_scanner_session_release(long session) { release(session); }

    public static void sc_barcode_scanner_session_clear(long session) {
        SessionState s = get(session, SessionState.class);
        for (List<Long> list : java.util.Arrays.asList(s.newlyRecognized, s.newlyLocalized, s.allRecognized)) {
            for (long barcode : list) {
                release(barcode);
            }
            list.clear();
        }
    }

    public static long sc_barcode_scanner_session_get_last_processed_frame_id(long session) {
        return get(session, SessionState.class).lastProcessedFrameId;
    }

    private static long barcodeArray(List<Long> barcodes) {
        BarcodeArray array = new BarcodeArray();
        for (long barcode : barcodes) {
            retain(barcode);
            array.barcodes.add(barcode);
        }
        return put(array);
    }

    public static long sc_barcode_scanner_session_get_newly_recognized_codes(long session) {
        return barcodeArray(get(session, SessionState.class).newlyRecognized);
    }

    public static long sc_barcode_scanner_session_get_newly_localized_codes(long session) {
        return barcodeArray(get(session, SessionState.class).newlyLocalized);
    }

    public static long sc_barcode_scanner_session_get_all_recognized_codes(long session) {
        return barcodeArray(get(session, SessionState.class).allRecognized);
    }

    public static long sc_barcode_array_get_size(long array) {
        return get(array, BarcodeArray.class).barcodes.size();
    }

    public static long sc_barcode_array_get_item_at(long array, int index) {
        return get(array, BarcodeArray.class).barcodes.get(index);
    }

    public static void sc_barcode_array_release(long array) {
        if (array != 0) {
            for (long barcode : get(array, BarcodeArray.class).barcodes) {
                release(barcode);
            }
            remove(array);
        }
    }

    private static class BarcodeState extends Counted {
        int symbology;
        byte[] data = new byte[0];
        final List<ScEncodingRange> encodings = new ArrayList<ScEncodingRange>();
        int[] location = new int[8];
        long frameId;
        boolean recognized;
        boolean gs1DataCarrier;
        boolean colorInverted;
        int compositeFlag = SC_COMPOSITE_FLAG_NONE_get();
        int symbolCount = 1;
    }

    private static BarcodeState barcode(long handle) {
        return get(handle, BarcodeState.class);
    }

    public static void sc_barcode_retain(long b) { retain(b); }
    public static void sc_barcode_release(long b) { release(b); }
    public static int sc_barcode_get_symbology(long b) { return barcode(b).symbology; }
    public static int sc_barcode_is_recognized(long b) { return barcode(b).recognized ? 1 : 0; }
    public static int sc_barcode_is_gs1_data_carrier(long b) { return barcode(b).gs1DataCarrier ? 1 : 0; }
    public static int sc_barcode_is_color_inverted(long b) { return barcode(b).colorInverted ? 1 : 0; }
    public static int sc_barcode_get_composite_flag(long b) { return barcode(b).compositeFlag; }
    public static int sc_barcode_get_symbol_count(long b) { return barcode(b).symbolCount; }
    public static long sc_barcode_get_frame_id(long b) { return barcode(b).frameId; }
    public static int sc_barcode_get_data_length(long b) { return barcode(b).data.length; }

    public static void sc_barcode_fill_data(long b, byte[] data) {
        byte[] source = barcode(b).data;
        System.arraycopy(source, 0, data, 0, Math.min(source.length, data.length));
    }

    public static long sc_barcode_get_location(long b) {
        return copyQuadrilateral(barcode(b).location);
    }

    private static class EncodingArray {
        final List<ScEncodingRange> ranges = new ArrayList<ScEncodingRange>();
    }

    public static long sc_barcode_get_data_encoding(long b) {
        EncodingArray array = new EncodingArray();
        array.ranges.addAll(barcode(b).encodings);
        return put(array);
    }

    public static long sc_encoding_array_get_size(long array) {
        return get(array, EncodingArray.class).ranges.size();
    }

    /** Each item is a new struct, deleted by the caller with delete_ScEncodingRange. */
    public static long sc_encoding_array_get_item_at(long array, long index) {
        ScEncodingRange source = get(array, EncodingArray.class).ranges.get((int) index);
        ScEncodingRange range = new ScEncodingRange();
        range.encoding = source.encoding;
        range.start = source.start;
        range.end = source.end;
        return put(range);
    }

    public static void sc_encoding_array_free(long array) {
        get(array, EncodingArray.class).ranges.clear();
    }

    public static void delete_ScEncodingArray(long array) {
        remove(array);
    }

    public static String ScEncodingRange_encoding_get(long r) { return get(r, ScEncodingRange.class).encoding; }
    public static long ScEncodingRange_start_get(long r) { return get(r, ScEncodingRange.class).start; }
    public static long ScEncodingRange_end_get(long r) { return get(r, ScEncodingRange.class).end; }

    public static void delete_ScEncodingRange(long r) {
        remove(r);
    }

    // ---------------------------------------------------------------------------------------------
    // Object tracker (matrix scan). Tracked objects come from decoded codes, so none appear here.
    // ---------------------------------------------------------------------------------------------

    private static class TrackerState {
        long context;
        NativeObjectTrackerCallback callback;
        boolean enabled = false;
    }

    private static class TrackedObjectState {
        int type = SC_TRACKED_OBJECT_TYPE_BARCODE_get();
        long id;
        int[] location = new int[8];
    }

    /**
     * The callback is only stored; no code in this stub calls it, and the enabled flag changes
     * nothing else.
     */
    public static long sc_object_tracker_new(long context, NativeObjectTrackerCallback callback) {
        TrackerState tracker = new TrackerState();
        tracker.context = context;
        tracker.callback = callback;
        return put(tracker);
    }

    public static int sc_object_tracker_is_enabled(long tracker) {
        return get(tracker, TrackerState.class).enabled ? 1 : 0;
    }

    public static void sc_object_tracker_set_enabled(long tracker, int enabled) {
        get(tracker, TrackerState.class).enabled = enabled != 0;
    }

    public static void sc_object_tracker_release(long tracker) {
        remove(tracker);
    }

    public static int sc_tracked_object_get_type(long object) { return get(object, TrackedObjectState.class).type; }
    public static long sc_tracked_object_get_id(long object) { return get(object, TrackedObjectState.class).id; }

    public static long sc_tracked_object_get_location(long object) {
        return copyQuadrilateral(get(object, TrackedObjectState.class).location);
    }

    // ---------------------------------------------------------------------------------------------
    // Focus state machine
    // ---------------------------------------------------------------------------------------------

    private static class FocusOptions {
        boolean focusAtPoint;
        boolean requiresInitialManualFocus;
        int supportedFocusModes;
        float autoFocusTriggerInterval = 1.0f;
    }

    private static class FocusEvent {
        final ScRectangleF rect = new ScRectangleF();
        final long rectHandle = put(rect);
        int trigger = SC_FOCUS_TRIGGER_NONE_get();
        int range = SC_FOCUS_RANGE_FULL_get();
    }

    /**
     * Focuses continuously where the camera can, else triggers a focus scan at the centre every
     * trigger interval; a manual focus request is served on the next update.
     */
    private static class FocusStateMachine {
        FocusOptions options = new FocusOptions();
        int minimumRange = SC_FOCUS_RANGE_NEAR_get();
        boolean continuousStarted = false;
        boolean initialFocusDone = false;
        long lastTrigger = 0;
        float[] manualPoint = null;
    }

    public static long new_ScFocusOptions() { return put(new FocusOptions()); }
    public static void delete_ScFocusOptions(long o) { remove(o); }
    public static void ScFocusOptions_focus_at_point_set(long o, int v) { get(o, FocusOptions.class).focusAtPoint = v != 0; }
    public static void ScFocusOptions_requires_initial_manual_focus_set(long o, int v) { get(o, FocusOptions.class).requiresInitialManualFocus = v != 0; }
    public static void ScFocusOptions_supported_focus_modes_set(long o, int v) { get(o, FocusOptions.class).supportedFocusModes = v; }
    public static void ScFocusOptions_auto_focus_trigger_interval_set(long o, float v) { get(o, FocusOptions.class).autoFocusTriggerInterval = v; }

    public static long sc_focus_state_machine_new(long options) {
        FocusStateMachine machine = new FocusStateMachine();
        FocusOptions source = get(options, FocusOptions.class);
        machine.options.focusAtPoint = source.focusAtPoint;
        machine.options.requiresInitialManualFocus = source.requiresInitialManualFocus;
        machine.options.supportedFocusModes = source.supportedFocusModes;
        machine.options.autoFocusTriggerInterval = source.autoFocusTriggerInterval;
        return put(machine);
    }

    public static void sc_focus_state_machine_release(long machine) {
        remove(machine);
    }

    /**
     * maximum is ignored in this stub; only the minimum is kept. update turns any minimum other
     * than NEAR or FAR into FULL.
     */
    public static void sc_focus_state_machine_set_focus_range(long machine, int minimum, int maximum) {
        get(machine, FocusStateMachine.class).minimumRange = minimum;
    }

    public static void sc_focus_state_machine_manual_focus_at_xy(long machine, float x, float y) {
        get(machine, FocusStateMachine.class).manualPoint = new float[] {x, y};
    }

    public static long sc_focus_state_machine_update(long machine) {
        FocusStateMachine m = get(machine, FocusStateMachine.class);
        FocusEvent event = new FocusEvent();
        event.range = m.minimumRange == SC_FOCUS_RANGE_FAR_get() ? SC_FOCUS_RANGE_FAR_get()
                : m.minimumRange == SC_FOCUS_RANGE_NEAR_get() ? SC_FOCUS_RANGE_NEAR_get() : SC_FOCUS_RANGE_FULL_get();
        boolean continuous = (m.options.supportedFocusModes & SC_CAMERA_FOCUS_MODE_AUTO_get()) != 0;
        boolean manual = (m.options.supportedFocusModes & SC_CAMERA_FOCUS_MODE_MANUAL_get()) != 0;
        // Uses wall-clock time, so the periodic branch depends on the real time between updates.
        // With the default interval of 1.0 a second at-point trigger needs at least 1000 ms after
        // the last one.
        long now = System.currentTimeMillis();
        float[] point = null;
        if (m.manualPoint != null && (manual || continuous)) {
            point = m.manualPoint;
            m.manualPoint = null;
            event.trigger = SC_FOCUS_TRIGGER_AT_POINT_get();
        } else if (manual && m.options.requiresInitialManualFocus && !m.initialFocusDone) {
            m.initialFocusDone = true;
            m.lastTrigger = now;
            event.trigger = SC_FOCUS_TRIGGER_AT_POINT_get();
        } else if (continuous && !m.continuousStarted) {
            m.continuousStarted = true;
            event.trigger = SC_FOCUS_TRIGGER_CONTINUOUS_get();
        } else if (manual && !continuous && now - m.lastTrigger >= m.options.autoFocusTriggerInterval * 1000) {
            m.lastTrigger = now;
            event.trigger = SC_FOCUS_TRIGGER_AT_POINT_get();
        }
        if (event.trigger == SC_FOCUS_TRIGGER_AT_POINT_get()) {
            if (point == null) {
                point = new float[] {0.5f, 0.5f};
            }
            // An at-point event always covers a 0.25 by 0.25 square centred on the point, with no
            // clamping. Manual focus at (0.8, 0.2) gives x 0.675, y 0.075; the default centre
            // (0.5, 0.5) gives x and y 0.375.
            event.rect.set(point[0] - 0.125f, point[1] - 0.125f, 0.25f, 0.25f);
        }
        return put(event);
    }

    public static long ScFocusEvent_rect_get(long event) { return get(event, FocusEvent.class).rectHandle; }
    public static int ScFocusEvent_trigger_get(long event) { return get(event, FocusEvent.class).trigger; }
    public static int ScFocusEvent_range_get(long event) { return get(event, FocusEvent.class).range; }

    public static void delete_ScFocusEvent(long event) {
        FocusEvent e = get(event, FocusEvent.class);
        e.rect.free();
        remove(e.rectHandle);
        remove(event);
    }

    // ---------------------------------------------------------------------------------------------
    // Data parser. Parsing is a licensed feature, so creating a parser reports the context status.
    // ---------------------------------------------------------------------------------------------

    public static long sp_parser_new_with_context(long context, int parserType, long[] status) {
        // parserType is ignored and no parser object is ever created, so the returned handle is
        // always 0.
        status[0] = get(context, ContextState.class).licenseStatus;
        return 0;
    }

    public static void sp_parser_free(long parser) {
        remove(parser);
    }
}
