/*
 * Runs a picker against Robolectric's camera shadow, playing the device side by hand. A back
 * camera is registered, the picker is started, and the test polls through reflection until the
 * engine's camera object exists. It then feeds empty NV21 preview frames and idles the main looper
 * until the message view appears, and checks that the overlay is hidden and that the message
 * carries the expected licence error text.
 */
package com.belritra.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.engine.ScanEngine;
import com.belritra.ui.overlay.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * A picker started on Robolectric's camera: the camera opens, a preview frame goes to recognition,
 * and the licence refusal it reports is shown in place of the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerViewTest {

    @Test
    public void startedPickerSendsFramesToRecognitionAndShowsTheLicenceError() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, as on a typical phone.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedValue.setValue("");

        PickerView picker = new PickerView(activity, PickerSettings.createDefault());
        activity.setContentView(picker);
        picker.startScanning();

        // The test is the device: once the engine has opened the camera, it delivers NV21 preview
        // frames of the size the camera was configured to.
        Camera camera = null;
        // The engine opens the camera on another thread, so this polls up to 500 times at 10 ms,
        // about five seconds.
        for (int i = 0; i < 500 && camera == null; i++) {
            Object controller = ReflectionHelpers.getField(ScanEngine.getInstance(), "camera");
            camera = controller == null ? null : (Camera) ReflectionHelpers.getField(controller, "cam");
            Thread.sleep(10);
        }
        assertTrue("the camera was opened", camera != null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane plus interleaved chroma at a quarter of the size, 1.5
        // bytes per pixel: 640x480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];

        MessageView messageView = null;
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof MessageView) {
                messageView = (MessageView) picker.getChildAt(i);
            }
        }
        // Each round delivers one frame and then runs the main looper, so UI changes the engine
        // posted are applied before visibility is checked again.
        for (int i = 0; i < 500 && messageView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(View.VISIBLE, messageView.getVisibility());
        // While the message shows, the overlay is invisible but keeps its layout space.
        assertEquals(View.INVISIBLE, picker.getOverlayView().getVisibility());
        assertEquals("Error 10: The licence key is missing.", findText(messageView));
        picker.stopScanning();
    }

    /**
     * Depth-first search returning the text of the first TextView found, or null when the tree
     * holds none.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
