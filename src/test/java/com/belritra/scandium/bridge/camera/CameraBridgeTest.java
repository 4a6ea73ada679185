/*
 * Drives the page-facing camera bridge end to end under Robolectric, with a shadow Camera standing
 * in for the device. The shadow's autofocus succeeds at once, and its takePicture returns a
 * single-colour JPEG sized from the camera parameters, or throws when a static flag is set.
 * openTask caches a task, gives it minimal page files and opens it in TaskOverviewActivity, whose
 * WebView exposes the bridge. The test then runs three captures in order (back camera success,
 * front camera failure, denied permission) and reads each result from the last JavaScript the page
 * evaluated.
 */
package com.belritra.scandium.bridge.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.navigation.FragmentStateActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native_Camera as a task's page calls it. The device's camera focuses at once and takes a picture
 * of one colour at the picture size the app set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraBridgeTest.DeviceCamera.class)
public class CameraBridgeTest {

    /**
     * Every pixel of the fake picture gets this colour; the assertions check only the JPEG header
     * and its size, not the colour.
     */
    static final int SCENE = 0xFF3060C0;

    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so the test body can switch it between captures; dropUtilComponent resets it so
         * later tests get working pictures.
         */
        static boolean failsToTakePictures;
        @RealObject Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success synchronously, so the bridge goes on to take the picture without
            // waiting for a focus delay.
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The front-camera part of the test expects this exception to reach the page as the
            // error "Couldn't save picture".
            if (failsToTakePictures) {
                throw new RuntimeException("takePicture failed");
            }
            Camera.Parameters parameters = camera.getParameters();
            // The size comes from the parameters the bridge set, so the saved file's dimensions
            // reveal the size the bridge chose, for example 640x480 for the first capture.
            Bitmap scene = Bitmap.createBitmap(parameters.getPictureSize().width, parameters.getPictureSize().height, Bitmap.Config.ARGB_8888);
            scene.eraseColor(SCENE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the jpeg callback is invoked; the shutter and raw callbacks are ignored.
            scene.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @After
    public void dropUtilComponent() {
        DeviceCamera.failsToTakePictures = false;
        // Clears the static holder so the next test builds its component from scratch.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void capturesAPictureWithinTheLimitFromEitherCameraOrReportsTheDenial() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // An orientation of 90 means a landscape picture from this camera must be rotated to come
        // out portrait.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The feature and the granted permission let the first two captures skip the permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TaskOverviewActivity activity = openTask();
        ShadowWebView page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
        CameraBridge camera = (CameraBridge) page.getJavascriptInterface("Native_Camera");

        // "ok" and "err" name the page callbacks; a success arrives as JavaScript calling
        // callbacks['ok'] with a file URL.
        camera.capture("{\"camera\":\"BACK\",\"maxResolution\":{\"width\":480},\"quality\":70}", "ok", "err");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The capture button is pressed only after the back camera (id 0) is open, so the click
        // reaches a live camera.
        idleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        withText(root, R.string.camera_capture).performClick();
        View usePhoto = withText(root, R.string.camera_use_photo);
        idleUntil(() -> usePhoto.isShown());
        usePhoto.performClick();
        idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        // The evaluated JavaScript escapes slashes as \/, so they are unescaped before matching;
        // group 1 captures the file path.
        Matcher url = Pattern.compile("callbacks\\['ok'\\].*cb\\(\"file://(.+\\.jpg)\"\\)").matcher(page.getLastEvaluatedJavascript().replace("\\/", "/"));
        assertTrue(page.getLastEvaluatedJavascript(), url.find());
        idleUntil(() -> !dialog.isShowing());
        // 640x480 is the largest picture whose portrait width fits 480; the back camera's 90 degrees turn it upright.
        byte[] jpeg = FileUtils.readFileToByteArray(new File(url.group(1)));
        // 0xFFD8 is the JPEG start-of-image marker, which confirms a JPEG was written to disk.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Width 480 and height 640 show that the 640x480 picture was rotated upright.
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // The closed dialog's camera threads end.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("ThreadSafeCamera")));

        // The front camera opens when the page asks for it; a picture it fails to take reaches the
        // page as an error, and the page closes the dialog.
        camera.capture("{\"camera\":\"FRONT\"}", "ok", "err");
        idleUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        // The flag is set after the front camera opens and before the click, so only the picture
        // fails.
        DeviceCamera.failsToTakePictures = true;
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.camera_capture).performClick();
        idleUntil(() -> page.getLastEvaluatedJavascript().contains("callbacks['err']"));
        assertTrue(page.getLastEvaluatedJavascript().contains("cb(\"Couldn't save picture\")"));
        // The page closes the dialog itself here, because a failed picture does not close it.
        camera.close();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The user refuses the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        camera.capture("{}", "ok", "err");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Hands the activity a denial directly, standing in for the user tapping refuse in the
        // system dialog.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        idleUntil(() -> page.getLastEvaluatedJavascript().contains("cb(\"No permission\")"));
        assertTrue(page.getLastEvaluatedJavascript().contains("callbacks['err']"));
    }

    public static TaskOverviewActivity openTask() throws Exception {
        DataService data = ScandiumApplication.applicationComponent.provideAppStorage().getDataService();
        Task task = new Task("1", "Capture", "Takes pictures", "3", false, null, null, "{}", null);
        data.getCacheManager().update(new Task[] { task });
        // An empty sdk.js and a bare index.html give the WebView something to load, so the bridge
        // gets registered.
        FileUtils.writeStringToFile(new File(data.getDbStore().getDir(), "sdk.js"), "", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data.getCacheManager().getTaskDir(task), "index.html"), "<html></html>", StandardCharsets.UTF_8);
        TaskOverviewActivity activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
        TaskOverviewViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
        // Opening the task goes through the view model, as a user selecting it would, and idling
        // the looper then lets the page set up.
        viewModel.openTask(task, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleeps, about 5 seconds, while the camera threads
        // do their work off the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks the condition once more so a timeout fails with "timed out" instead of passing
        // silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Searches depth-first and returns the first view whose text equals the resolved string
     * resource, or null if none matches.
     */
    public static View withText(View view, int text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(view.getResources().getString(text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
