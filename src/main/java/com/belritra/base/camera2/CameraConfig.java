/*
 * Picks a per-device camera configuration from a normalized model string and holds the device
 * facts all configurations share: camera indices, tablet status, and flags copied from a
 * CameraOptions. forDevice lower-cases the model, strips the samsung- prefix, then tests model
 * families in a fixed order, so the first match wins; unmatched models get a GenericCameraConfig
 * whose Settings come from further model checks. Subclasses implement applyParameters to write
 * exposure and frame-rate choices into Camera.Parameters, using the static helpers
 * applyExposureBias, applyFpsRange and applyMaxFpsRange. Constructing any configuration queries
 * the legacy Camera API for the camera count and facing.
 */
package com.belritra.base.camera2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belritra.base.camera.MathUtils;
import com.belritra.base.camera.session.CaptureSession;
import com.belritra.base.camera.session.ResolutionDefault;
import com.belritra.picker.PickerSettings;

import java.util.List;
import java.util.Locale;

/** 
 * Describes the capabilities of specific devices.
 * 
 */
public abstract class CameraConfig {
    /**
     * Static switches shared by every instance and read by isSupported: while forceEnabled is
     * true, isSupported returns true even on a CyanogenMod build or with disabled set.
     */
    public static boolean forceEnabled = false;
    /**
     * When true and forceEnabled is false, isSupported returns false whatever the device.
     */
    public static boolean disabled = false;

    private boolean supportsSmoothFocus = false;

    private boolean isTablet = false;
    private boolean flashDisabled = false;
    private boolean usesFocusRange = false;
    private boolean usesFixedFps = false;

    private boolean focusLocked = false;
    /**
     * Copied from CameraOptions; the shown applyParameters implementations use it as a floor
     * through Math.max, so with -1 a requested bias of -2 becomes -1, while a request of 0 stays
     * 0.
     */
    private float exposureBias = 0;

    /**
     * Defaults to true; ModelSettingsCameraConfig passes false when the running device normalizes
     * to a Galaxy S8 Plus model.
     */
    private boolean usesPreviewCallbacks = true;
    /**
     * False when os.version or Build.HOST contains cyanogenmod; computed once in the constructor
     * and never changed.
     */
    private boolean cyanogenFree;
    /**
     * Index of the first camera reporting front facing, or -1 when none does; backCameraId follows
     * the same rule for back facing, and hasFrontCamera and hasBackCamera test for a non-negative
     * index.
     */
    private int frontCameraId;
    private int backCameraId;

    /**
     * Example: on a CyanogenMod build with forceEnabled false the result is false whatever
     * disabled holds; with forceEnabled true it is true on any build.
     */
    public boolean isSupported() {
        return (cyanogenFree && !disabled) || forceEnabled;
    }

    /**
     * Default capture session; GlassCameraConfig overrides this to return a ResolutionHigh.
     */
    public CaptureSession createSession() {
        return new ResolutionDefault();
    }

    /**
     * Uses a CameraOptions with its field defaults: flash not forced off, no focus range mode,
     * zero exposure bias and preview callbacks on.
     */
    CameraConfig(Context context) {
        this(context, new CameraOptions());
    }

    /**
     * Reads device facts before copying option flags; the two camera lookups call
     * Camera.getNumberOfCameras and Camera.getCameraInfo, so each construction queries the camera
     * hardware.
     */
    CameraConfig(Context context, CameraOptions options) {
        cyanogenFree = !isCyanogenMod();
        frontCameraId = findFrontCamera();
        backCameraId = findBackCamera();

        isTablet = isLargeScreen(context);

        flashDisabled = options.hasFlashModeOff;
        usesFocusRange = options.focusRangeMode;
        usesFixedFps = options.smoothFocus;
        exposureBias = options.exposureBias;
        usesPreviewCallbacks = options.previewCallbacks;

        focusLocked = options.fixedFps;
        supportsSmoothFocus = options.tablet;
    }

    /**
     * The test is case-sensitive: only the lower-case text cyanogenmod in os.version or the build
     * host counts.
     */
    private boolean isCyanogenMod() {
        String os = System.getProperty("os.version");
        return os.contains("cyanogenmod") || Build.HOST.contains("cyanogenmod");
    }


    /**
     * Lower-cases with the English locale so the result does not depend on the device's default
     * locale, removes every samsung- occurrence and trims surrounding spaces; e.g.
     * "SAMSUNG-SM-G930V " becomes "sm-g930v".
     */
    public static String normalizeModel(String model) {
        return model.toLowerCase(Locale.ENGLISH).replace("samsung-", "").trim();
    }


    /** Returns a matching CameraConfig for the given device. */
    public static CameraConfig forDevice(Context context, String model) {
        CameraConfig config;

        // Every test below compares against this normalized string, so the names they check are
        // lower case and carry no samsung- prefix.
        model = normalizeModel(model);

        // The chain is ordered and stops at the first match: sm-g891 matches isGalaxyS7 exactly,
        // while sm-g891a fails all three S7 tests and only then reaches isGalaxyS7Active. Likewise
        // sm-g955 models satisfy isGalaxyS8 and get a ModelSettingsCameraConfig.
        if (model.startsWith("sm-t320")) {
            config = new SharpnessCameraConfig(context);
        } else if (model.startsWith("sm-t365")) {
            config = new GalaxyTab365CameraConfig(context);
        } else if (model.startsWith("sm-g388")) {
            config = new CameraIndexCameraConfig(context, -2);
        } else if (model.startsWith("i9000")) {
            config = new CameraIndexCameraConfig(context, -1);
        } else if (isGalaxyS5Family(model)) {
            config = new GalaxyS5FamilyCameraConfig(context);
        } else if (isGalaxyCore(model)) {
            config = new Fps30CameraConfig(context);
        } else if (isGoogleGlass(model)) {
            config = new GlassCameraConfig(context, model);
        } else if (isNexus5(model) || isNexus6P(model)) {
            config = new NexusCameraConfig(context);
        }
        else if (isGalaxyA5OrA7(model)) {
            config = new GalaxyA5CameraConfig(context, model);
        }
        else if (isGalaxyS6Edge(model))
            config = new GalaxyS6EdgeCameraConfig(context, model);
        else if (isGalaxyS7(model)) {
            config = new GalaxyS7CameraConfig(context, model);
        }
        else if (isGalaxyS7Active(model))
            config = new GalaxyS7ActiveCameraConfig(context, model);
        else if(isGalaxyS8(model))
            config = new ModelSettingsCameraConfig(context, model);
        else if(isGalaxyS9(model))
            config = new GalaxyS8PlusCameraConfig(context, model);
        else if(isGalaxyJ3(model))
            config = new GpuLocalizationCameraConfig(context);
        else if(isGalaxyAce(model))
            config = new Api23CameraConfig(context);
        else if (isGalaxyNote8(model))
            config = new GalaxyNote8CameraConfig(context, model);
        else if (model.equals("m100"))
            config = new M100CameraConfig(context);
        else if (model.equals("moto g (4)") || model.equals("motog3"))
            config = new MotoG4CameraConfig(context);
        else if(isScanpalEda50(model))
            config = new ScanpalEda50CameraConfig(context);
        else if (model.equals("belritra-phase_af") || model.equals("belritra-phase_af-initial_trigger"))
            config = new ModelCameraConfig(context, model);
        else {
            // Fallback for every model not matched above: the Settings fields are filled from
            // model checks and then handed to GenericCameraConfig.
            GenericCameraConfig.Settings settings = new GenericCameraConfig.Settings();

            settings.useLegacyPreview = model.equals("gt-p1000")
                    || model.equals("htc one x") || model.startsWith("sm-g355");
            // Models listed in isSonyXperia run with auto focus turned off; every other model
            // keeps it on here, subject to the belritra- names below.
            settings.autoFocusEnabled = !isSonyXperia(model);
            settings.continuousFocus = true;
            // Models in these families get an exposure bias of -1; others keep the Settings
            // default.
            if (isLegacyGalaxy(model) || isGalaxyS4(model) || isGalaxyS5Family(model) || isGalaxyS6(model)) {
                settings.exposureBias = -1;
            }
            // Custom metering stays on unless the model is a Galaxy J5, a Nexus 4 or a Galaxy Note
            // 5.
            settings.customMeteringEnabled = !isGalaxyJ5(model)
                    && !isNexus4(model) && !isGalaxyNote5(model);
            settings.fixedFps = false;
            settings.galaxyJ5 = isGalaxyJ5(model);
            settings.mhaL29 = isMhaL29(model);

            // Models named "belritra-..." choose configurations by name. The
            // "-custom_metering_disabled" name also starts with "belritra-default-continuous", so
            // it loses auto focus as well as custom metering.
            if (model.startsWith("belritra-default-continuous")) {
                settings.autoFocusEnabled = false;
            }

            if (model.equals("belritra-default-continuous-custom_metering_disabled")) {
                settings.customMeteringEnabled = false;
            }

            config = new GenericCameraConfig(context, settings);
        }

        return config;
    }

    private static boolean isMhaL29(String model) {
        return model.equals("mha-l29");
    }

    private static boolean isScanpalEda50(String model) {
        return model.equals("scanpal eda50");
    }

    private static boolean isNexus4(String model) {
        return model.equals("nexus 4");
    }

    /**
     * Prefix tests accept any suffix after the base number, so sm-a530f matches here and
     * GalaxyA5CameraConfig then tells it apart from the other variants.
     */
    private static boolean isGalaxyA5OrA7(String model) {
        return model.startsWith("sm-a530") ||
               model.startsWith("sm-a730");
    }

    public static boolean isGalaxyS9(String model) {
        return model.startsWith("sm-g960") || model.startsWith("sm-g965");
    }

    public static boolean isGalaxyS8(String model) {
        return model.startsWith("sm-g950") ||
               model.startsWith("sm-g955") ||
               model.startsWith("sm-g892");
    }

    /**
     * Mixes prefix and exact tests: sm-g930f matches through its prefix, but sm-g891 matches only
     * as the whole string, so sm-g891a does not.
     */
    public static boolean isGalaxyS7(String model) {
        return model.startsWith("sm-g930")
                || model.startsWith("sm-g935")
                || model.equals("sm-g891");
    }

    private static boolean isGalaxyS7Active(String model) {
        return model.equals("sm-g891a");
    }

    private static boolean isGalaxyJ5(String model) {
        return model.startsWith("sm-j50")
                || model.startsWith("sm-j51");
    }

    private static boolean isGalaxyJ3(String model) {
        return model.startsWith("sm-j3109")
                || model.startsWith("sm-j320")
                ;
    }

    public static boolean isGalaxyJ327(String model) {
        return model.startsWith("sm-j327");
    }

    public static boolean isGalaxyG390(String model) {
        return model.startsWith("sm-g390");
    }

    private static boolean isSonyXperia(String model) {
        return model.equals("501so") || model.equals("e6603") || model.equals("e6653")
                || model.equals("so-01h") || model.equals("sov32")
                || model.equals("e5803") || model.equals("e5823")
                || model.equals("so-02h") || model.equals("e6853")
                || model.equals("so-03h") || model.equals("e6833") || model.equals("e6883")
                || model.equals("e6633") || model.equals("e6683");
    }

    private static boolean isNexus5(String model) {
        return model.equals("nexus 5");
    }

    private static boolean isNexus6P(String model) {
        return model.equals("nexus 6p");
    }

    private static boolean isLegacyGalaxy(String model) {
        return model.equals("sgh-t999") || model.equals("sch-i535")
                || model.equals("sph-l710t") || model.equals("sgh-i748")
                || model.equals("gravity") || model.equals("sch-l710")
                || model.equals("sph-l710") || model.equals("sc-06d")
                || model.equals("gravityquad") || model.equals("shv-e210s")
                || model.equals("sch-r530m") || model.equals("gt-i9300t")
                || model.equals("shv-e210k") || model.equals("gt-i9300")
                || model.equals("sch-s968c") || model.equals("gt-i9305")
                || model.equals("sgh-t999n") || model.equals("shv-e210l")
                || model.equals("sch-i939") || model.equals("sgh-t999v")
                || model.equals("sch-r530c") || model.equals("sc-03e")
                || model.equals("sch-s960l") || model.equals("sgh-t999l")
                || model.equals("sch-r530u") || model.equals("sgh-i747m")
                || model.equals("gt-i9308") || model.equals("gt-i9305t")
                || model.equals("sch-i939d") || model.equals("sch-r530x")
                || model.equals("sgh-i747") || model.equals("shw-m440s")
                || model.equals("sch-i535pp") || model.equals("gt-i9305n");
    }

    private static boolean isGalaxyS4(String model) {
        return model.equals("gt-i9500") || model.equals("gt-i9502")
                || model.equals("gt-i9505") || model.equals("sc-04e")
                || model.equals("sch-i545") || model.equals("sch-i959")
                || model.equals("sch-r970") || model.equals("sgh-i337")
                || model.equals("sgh-m919") || model.equals("shv-e300k")
                || model.equals("shv-e300s") || model.equals("sph-l720");
    }

    private static boolean isGalaxyS5(String model) {
        return model.startsWith("sm-g900") || model.startsWith("gt-i9600");
    }

    private static boolean isGalaxyS5Family(String model) {
        return isGalaxyS5(model) || model.startsWith("sm-g870") || model.startsWith("sm-g800");
    }

    private static boolean isGalaxyS6(String model) {
        return model.startsWith("sm-g920") || model.equals("scv31") || model.equals("404sc")
                || model.equals("sm-g890a");
    }

    /**
     * 404sc also satisfies isGalaxyS6, but forDevice tests this method earlier, so that model gets
     * a GalaxyS6EdgeCameraConfig.
     */
    private static boolean isGalaxyS6Edge(String model) {
        return model.startsWith("sm-g925") || model.equals("404sc")
                || model.startsWith("sm-g928")
                || model.startsWith("sm-g987");
    }

    public static boolean isGalaxyS8Plus(String model) {
        return model.startsWith("sm-g955");
    }

    private static boolean isGalaxyNote5(String model) {
        return model.startsWith("sm-n920");
    }

    /**
     * Two entries use endsWith, so any model ending in sgh-i717 or sgh-t879 matches, whatever
     * comes before it.
     */
    public static boolean isGalaxyNote3(String model) {
        return model.startsWith("gt-n7000")
                || model.startsWith("gt-n7005")
                || model.startsWith("shv-e160")
                || model.endsWith("sgh-i717")
                || model.equals("sc-05d")
                || model.endsWith("sgh-t879")
                || model.equals("gt-i9220")
                || model.equals("gt-i9228")
                || model.equals("sch-i889");
    }

    private static boolean isGalaxyNote8(String model) {
        return model.startsWith("sm-n950");
    }

    private static boolean isGalaxyCore(String model) {
        return model.startsWith("sm-g350");
    }

    private static boolean isGalaxyAce(String model) {
        return model.startsWith("gt-s536");
    }

    private static boolean isGoogleGlass(String model) {
        return model.startsWith("glass");
    }

    public boolean hasFrontCamera() {
        return frontCameraId >= 0;
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }

    public int getBackCameraId() {
        return backCameraId;
    }

    public boolean hasBackCamera() {
        return backCameraId >= 0;
    }

    public float getExposureBias() {
        return this.exposureBias;
    }

    public boolean isTabletDevice() {
        return isTablet;
    }

    public boolean usesFocusRangeMode() {
        return usesFocusRange;
    }

    public boolean usesFixedFpsMode() {
        return usesFixedFps;
    }

    public boolean usesPreviewCallbacks() {
        return usesPreviewCallbacks;
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    public String getFocusMode() {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    /**
     * Subclasses write their exposure and frame-rate choices into parameters; the shown subclasses
     * combine localizationExposureBias with getExposureBias through Math.max, except the OEM Glass
     * model, which sets a fixed bias.
     */
    public abstract void applyParameters(Camera.Parameters parameters, float localizationExposureBias);

    /**
     * False here; the Galaxy model subclasses return true for the models they handle except one or
     * two exact model names.
     */
    public boolean requiresFocusWorkaround() {
        return false;
    }

    public boolean supportsSmoothFocusMode() {
        return supportsSmoothFocus;
    }

    /**
     * Index 0 means the back camera; any other value, negative ones included, is answered for the
     * front camera.
     */
    public boolean hasCamera(int index) {
        return index == 0 ? hasBackCamera() : hasFrontCamera();
    }

    /**
     * Returns the first front-facing index; if reading one camera's info throws, the stack trace
     * is printed and the scan moves on to the next index, and -1 means none matched.
     */
    private static int findFrontCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static int findBackCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /** Large or bigger screen layout with one of a few common densities. */
    private static boolean isLargeScreen(Context context) {
        // Masks the screen-size bits of the configuration; values of 3 and above are the large and
        // extra-large size classes.
        if ((context.getResources().getConfiguration().screenLayout & 0xf) >= 3) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Only medium, TV, high and extra-high densities count, so a large screen at any other
            // density, such as xxhigh, returns false.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }



    /**
     * Option holder read once by the constructor; its package-private fields are filled by
     * subclasses in a static factory before super(...) runs, as SharpnessCameraConfig does.
     */
    public static class CameraOptions {
        boolean hasFlashModeOff = false;
        boolean focusRangeMode = false;
        boolean smoothFocus = false;
        float exposureBias = 0;
        boolean previewCallbacks = true;
        boolean fixedFps = false;
        boolean tablet  = false;
    }

    /**
     * Torch is preferred over on. Off is returned when flash is disabled by the options, when the
     * device lists no flash modes, or when it lists neither torch nor on; e.g. supported modes
     * off, auto and on yield on.
     */
    public String getFlashMode(Camera.Parameters parameters) {
        if (flashDisabled) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) || flashModes.contains(Camera.Parameters.FLASH_MODE_ON))) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        } else {
            return Camera.Parameters.FLASH_MODE_ON;
        }
    }

    public void applyCustomParameters(PickerSettings settings) {
        // Do nothing
    }

    /**
     * Among ranges whose upper bound is at most maxFps, keeps the one with the highest upper
     * bound, breaking ties with the highest lower bound; with max true both ends are set to that
     * upper bound. E.g. [15000,30000], [30000,30000] and [7000,60000] with maxFps 30000 give
     * [30000,30000], since the last range is over the cap.
     */
    protected static void applyFpsRange(Camera.Parameters parameters, int maxFps, boolean max) {
        List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();

        // Only an empty list returns here; when no range fits under maxFps, best stays null below
        // and the parameters are left unchanged.
        if (supportedFpsRanges.size() == 0) {
            return;
        }

        int[] best = null;
        for (int[] range : supportedFpsRanges) {
            boolean lessOrEqual = range[1] <= maxFps;
            if (lessOrEqual) {
                 if (best == null || best[1] < range[1] || best[1] == range[1] && best[0] < range[0]) {
                     best = range;
                 }
            }
        }

        if (best != null) {
            if (max) {
                parameters.setPreviewFpsRange(best[1], best[1]);
            } else {
                parameters.setPreviewFpsRange(best[0], best[1]);
            }
        }
    }

    /**
     * Same cap and highest upper bound as applyFpsRange, but ties go to the lowest lower bound, so
     * the widest such range wins: the example ranges above give [15000,30000] here.
     */
    protected static void applyMaxFpsRange(Camera.Parameters parameters, int maxFps) {
        List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();

        if (supportedFpsRanges.size() == 0) {
            return;
        }

        int[] best = null;
        for (int[] range : supportedFpsRanges) {
            boolean lessOrEqual = range[1] <= maxFps;
            if (lessOrEqual) {
                if (best == null || best[1] < range[1] || best[1] == range[1] && best[0] > range[0]) {
                    best = range;
                }
            }
        }

        if (best != null) {
            parameters.setPreviewFpsRange(best[0], best[1]);
        }
    }

    /**
     * setExposureCompensation takes an index counted in compensation steps between the device's
     * minimum and maximum; MathUtils.clamp derives that index from the float bias, the step and
     * those two bounds.
     */
    public static void applyExposureBias(Camera.Parameters parameters, float bias) {
        int min_exposure_compensation = parameters.getMinExposureCompensation();
        int max_exposure_compensation = parameters.getMaxExposureCompensation();
        parameters.setExposureCompensation(MathUtils.clamp(bias, parameters.getExposureCompensationStep(), min_exposure_compensation, max_exposure_compensation));
    }
}
