package com.belritra.recognition;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

/**
 * @internal <p> <h1>Interface to the internal low level API</h1>
 *
 * <p> This class represents the ScRecognition context. It allows to pass single
 * frames to the context.
 */

public final class RecognitionContext extends NativeHandle {

    /**
     * Read from the native layer once, at class initialization.
     */
    public static final String VERSION = Native.sc_get_framework_version();

    /**
     * The status of the context is not known.
     */
    public static final int STATUS_UNKNOWN = Native.SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get();

    /**
     * The framework has not reported any error state.
     */
    public static final int STATUS_SUCCESS = Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get();

    /**
     * The framework reports an internal error.
     */
    public static final int STATUS_INTERNAL_ERROR = Native.SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get();

    /**
     * Frame processing has been tried without having started a new frame
     * sequence, i.e. a call to {@link #startNewFrameSequence()} has missed.
     */
    public static final int STATUS_FRAME_SEQUENCE_NOT_STARTED = Native.SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get();

    /**
     * The last image passed to {@link #processFrame(ImageDescription, byte[])} was not in
     * the form expected by the context.
     */
    public static final int STATUS_UNSUPPORTED_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get();

    /**
     * The image data passed is inconsistent with its description.
     */
    public static final int STATUS_INCONSISTENT_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get();

    /**
     * The server could not be reached.
     */
    public static final int STATUS_NO_NETWORK_CONNECTION = Native.SC_RECOGNITION_CONTEXT_STATUS_NO_NETWORK_CONNECTION_get();

    /**
     * The license check could not be accomplished.
     */
    public static final int STATUS_VALIDATION_FAILED = Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get();

    /**
     * The license check could not be accomplished because of an invalid request.
     */
    public static final int STATUS_LICENSE_VALIDATION_FAILED_400 = Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_400_get();

    /**
     * The license check could not be accomplished because of missing access
     * rights.
     */
    public static final int STATUS_LICENSE_VALIDATION_FAILED_403 = Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_403_get();

    /**
     * The application has no valid license key.
     */
    public static final int STATUS_LICENSE_KEY_MISSING = Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get();

    /**
     * The license has expired.
     */
    public static final int STATUS_LICENSE_KEY_EXPIRED = Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_EXPIRED_get();

    /**
     * The license has been granted for some other platform.
     */
    public static final int STATUS_INVALID_PLATFORM = Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_PLATFORM_get();

    /**
     * The license has been granted for some other application id.
     */
    public static final int STATUS_INVALID_APP_ID = Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_APP_ID_get();

    /**
     * The license has been granted for some other device id.
     */
    public static final int STATUS_INVALID_DEVICE = Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_DEVICE_get();

    /**
     * The license has been granted for some other sdk version.
     */
    public static final int STATUS_INVALID_SDK_VERSION = Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_SDK_VERSION_get();

    /**
     * Static and read only at construction, so setFrameworkName affects only contexts created
     * afterwards.
     */
    private static String frameworkName = "native_low_level";
    /**
     * Preferences file and key under which a generated device id is stored.
     */
    private static String preferencesName = "com.belritra.device_id";
    private static String deviceIdKey = "device_id";

    private RecognitionContext(Context context, String licenseKey, File cacheDir, String engineLocation) {
        // cacheDir must not be null. engineLocation is null when the three-argument create is
        // used.
        super(Native.sc_recognition_context_new_full(licenseKey,
                cacheDir.getAbsolutePath(),
                "android",
                Build.VERSION.RELEASE,
                frameworkName,
                Build.MODEL,
                context.getPackageName(),
                getDeviceId(context),
                engineLocation));
    }

    static public RecognitionContext create(Context context, String licenseKey, File cacheDir, String engineLocation) {
        return new RecognitionContext(context, licenseKey, cacheDir, engineLocation);
    }

    /**
     * Lookup order is a previously generated id, then ANDROID_ID, then a new random id. ANDROID_ID
     * itself is never stored, so it is read again on every call until a generated id exists.
     */
    private static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        String deviceId = preferences.getString(deviceIdKey, null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID, or one shorter than 16 characters, is replaced by the fixed
            // prefix plus the 32 hex digits of a random UUID with its dashes removed, 40
            // characters in all. It is persisted so later calls return the same id.
            if (deviceId == null || deviceId.length() < 16) {
                deviceId = "bad1d000" + UUID.randomUUID().toString().replace("-", "");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(deviceIdKey, deviceId);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
            }
        }

        return deviceId;
    }

    /***
     * Creates a new Recognition context object, which will handle the recognition and its dependencies internally.
     *
     * @param context    android context, e.g. app context
     * @param licenseKey The license key.
     * @param cacheDir   path to a valid directory in the file system.
     */
    static public RecognitionContext create(Context context, String licenseKey, File cacheDir) {
        return new RecognitionContext(context, licenseKey, cacheDir, null);
    }

    /**
     * Starts a new frame sequence. Call this before you process the first
     * video frame of a new image sequence.
     */
    public void startNewFrameSequence() {
        // Processing a frame without a started sequence gives STATUS_FRAME_SEQUENCE_NOT_STARTED.
        Native.sc_recognition_context_start_new_frame_sequence(handle);
    }

    /**
     * Ends the current frame sequence. Call this after the end of an image sequence.
     */
    public void endFrameSequence() {
        Native.sc_recognition_context_end_frame_sequence(handle);
    }

    /**
     * Passes the coordinates of the current location to the context.
     *
     * @param latitude  value in the range [-90, 90]
     * @param longitude value in the range [-180, 180]
     */
    public void setGeographicalLocation(float latitude, float longitude) {
        // The ranges are not checked in Java.
        Native.sc_recognition_context_set_geographical_location(handle, latitude, longitude);
    }

    /**
     * Passes a video frame to the context. The frame has to match the given image
     * description.
     *
     * @param imageDescription Description of the image,
     *                         including width, height and format.
     * @param frameData        Raw image data
     * @throws ContextStatusException if an error state has been set in the native context.
     */
    public void processFrame(ImageDescription imageDescription, byte[] frameData) {
        long result = Native.sc_recognition_context_process_frame(handle, imageDescription.getHandle(), frameData);
        // The status must be read before the result is deleted in the finally block.
        int status = Native.ScProcessFrameResult_status_get(result);

        try {
            // STATUS_UNKNOWN is treated like success, so no exception is thrown for it.
            if (status != STATUS_UNKNOWN && status != STATUS_SUCCESS) {
                String errorMessage = Native.sc_context_status_flag_get_message(status);
                throw new ContextStatusException(status, errorMessage);
            }
        } finally {
            // The result is freed whether or not the exception is thrown.
            Native.delete_ScProcessFrameResult(result);
        }
    }

    /**
     * Plane 0 (Y) is full resolution, and the U and V planes are halved in both directions as
     * YUV_420_888 defines. A 640x480 image has 320x240 chroma planes.
     */
    private static int chromaSubsampling(int planeIndex) {
        return planeIndex == 0 ? 1 : 2;
    }

    private static int planeChannel(int planeIndex) {
        if (planeIndex == 0) {
            return Native.SC_PLANE_CHANNEL_Y_get();
        } else if (planeIndex == 1) {
            return Native.SC_PLANE_CHANNEL_U_get();
        } else if (planeIndex == 2) {
            return Native.SC_PLANE_CHANNEL_V_get();
        } else {
            // YUV_420_888 always has three planes, so this branch is not reached for accepted
            // images.
            return 0;
        }
    }

    /**
     * Passes a video frame to the context.
     *
     * @param image Image data
     * @throws ContextStatusException if an error state has been set in the native context.
     */
    @TargetApi(21)
    public void processFrame(Image image) {
        // Only YUV_420_888 is accepted because the subsampling and channel mapping below assume
        // it.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("only YUV 420 subsampled images are supported at the moment");
        }

        int size = image.getPlanes().length;
        long planesArray = Native.sc_image_plane_make_array(size);

        for (int i = 0; i < size; i++) {
            Image.Plane plane = image.getPlanes()[i];

            long nativePlane = Native.sc_image_plane_array_get(planesArray, i);
            int subsampling = RecognitionContext.chromaSubsampling(i);
            // Pixel and row strides are passed exactly as reported, because YUV_420_888 chroma
            // planes may be interleaved (pixel stride 2) or planar (pixel stride 1).
            Native.sc_image_plane_assign(nativePlane,
                    RecognitionContext.planeChannel(i),
                    image.getWidth(), image.getHeight(),
                    subsampling, subsampling,
                    plane.getPixelStride(),
                    plane.getRowStride());
            // The image's own buffer is passed without copying, so the image must stay open until
            // process_planes returns.
            Native.sc_image_plane_set_buffer(nativePlane, plane.getBuffer());
        }

        long result = Native.sc_recognition_context_process_planes(handle, planesArray, size);

        // The plane array is no longer needed once processing returns. The result is a separate
        // object that is freed in the finally block.
        Native.sc_image_plane_free_array(planesArray);

        int status = Native.ScProcessFrameResult_status_get(result);

        try {
            if (status != STATUS_UNKNOWN && status != STATUS_SUCCESS) {
                String errorMessage = Native.sc_context_status_flag_get_message(status);
                throw new ContextStatusException(status, errorMessage);
            }
        } finally {
            Native.delete_ScProcessFrameResult(result);
        }
    }

    /**
     * Frees the underlying native context.
     */
    @Override
    protected void release(long context) {
        Native.sc_recognition_context_release(context);
    }

    public static void setFrameworkName(String frameworkName) {
        RecognitionContext.frameworkName = frameworkName;
    }
}
