/*
 * Exercises the JavaScript bridge that a TaskPage registers as Native_BarcodeScanner, which is the
 * same object as Native_Scanner, with one back camera registered in ShadowCamera before the page
 * opens. Each test initializes the scanner with a callback name and JSON options and shows it. It
 * then feeds blank preview frames until the recognition library's licence error text appears, the
 * point at which the scanner is up. From there the tests check several things. These include where
 * the scanner view sits in the fragment's main container, the manual entry field, pause and
 * resume, the text overlay and hide. They also cover the camera lock held through
 * CameraLockManager and the settings the ScanEngine singleton ends up with. tearDown forgets the
 * page and clears CameraLockManager's static instance.
 */
package com.belritra.scandium.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.engine.ScanEngine;
import com.belritra.picker.PickerSettings;
import com.belritra.picker.PickerView;
import com.belritra.recognition.Barcode;
import com.belritra.scandium.R;
import com.belritra.scandium.services.CameraLockManager;
import com.belritra.scandium.services.scanner.BarcodeScannerContainer;
import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native_Scanner / Native_BarcodeScanner as a task's page calls it: the scanner view in the task's
 * screen, with the device's back camera; the recognition library refuses its licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerApiTest {

    /**
     * Opened fresh in setUp for every test, together with the scanner bridge it registers.
     */
    private TaskPage page;
    private ScannerApi scanner;

    @Before
    public void setUp() throws Exception {
        // Camera 0 is registered as a back camera with orientation 90 before the page opens, so
        // the scanner finds a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        page = TaskPage.open();
        scanner = page.bridge("Native_BarcodeScanner");
    }

    @After
    public void tearDown() {
        TaskPage.forget();
        // The camera locks are process-wide: the next test's scanner starts without one.
        ReflectionHelpers.setStaticField(CameraLockManager.class, "instance", null);
    }

    @Test
    public void showAsksForTheCameraAndEndsAtTheLicenceRefusal() throws Exception {
        // Both bridge names yield the same object, so the option and callback handling tested here
        // applies to either name.
        assertSame(scanner, page.bridge("Native_Scanner"));
        // EAN13 only, scanning from the start, and a view half the main container's height placed
        // at the bottom; the assertions below check both the half height and the bottom position.
        scanner.initialize("scan", "{\"symbologies\":[\"EAN13\"],\"initialState\":\"SCANNING\",\"ui\":{\"size\":0.5,\"position\":\"BOTTOM\"}}");
        scanner.show();
        // show requests CAMERA from the activity; the test grants it on the shadow application and
        // then delivers the grant to onRequestPermissionsResult with the request's own code, as
        // the system would.
        TaskPage.idleUntil(() -> shadowOf(page.activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // awaitText keeps feeding frames until this licence error is on screen, which is as far as
        // a scanner without a licence key gets.
        TextView refusal = awaitText("Error 10: The licence key is missing.");
        assertTrue(refusal.isShown());
        ViewGroup main = (ViewGroup) page.fragment.getView().findViewById(R.id.main_container);
        // BOTTOM places the scanner's container as the last child of the main container; its
        // height is half the main container's height with integer division, e.g. 400 for 800 or
        // 400 for 801.
        View container = main.getChildAt(main.getChildCount() - 1);
        assertTrue(container.findViewById(R.id.scanner_container) != null && container.isShown());
        assertEquals(main.getHeight() / 2, container.getHeight());
        // While the scanner runs, CameraLockManager's current lock is named Scanner and is
        // granted; pausing the activity controller must give it back, which the test waits for.
        assertEquals("Scanner", cameraLock().name);
        assertTrue(cameraLock().isGranted());

        // The task's screen leaves the foreground: the camera is handed back.
        page.controller.pause();
        TaskPage.idleUntil(() -> cameraLock() == null);
    }

    @Test
    public void manualEntryReachesThePageAsAScanWithoutSymbology() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both symbologies are numeric, so the entry is expected to offer the number keyboard; the
        // applyScanSettings test expects the text class once QR is selected.
        scanner.initialize("scan", "{\"symbologies\":[\"EAN13\",\"UPCA\"],\"initialState\":\"SCANNING\",\"manualInputPlaceholder\":\"Article number\"}");
        scanner.show();
        // The entry field exists only once the scanner view is built, so the test waits first for
        // it to exist and then for it to be shown and enabled.
        TaskPage.idleUntil(() -> page.fragment.getView().findViewById(R.id.scanner_search_edit_text) != null);
        final EditText entry = (EditText) page.fragment.getView().findViewById(R.id.scanner_search_edit_text);
        TaskPage.idleUntil(() -> entry.isShown() && entry.isEnabled());
        assertEquals("Article number", entry.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, entry.getInputType() & InputType.TYPE_MASK_CLASS);

        // Pressing Go passes the typed text to the page's scan callback as JSON with only a
        // barcode field, no symbology, and clears the field.
        entry.setText("4006381333931");
        entry.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("{\"barcode\":\"4006381333931\"}", page.answer("scan"));
        assertEquals("", entry.getText().toString());

        // An empty entry sends nothing.
        String last = shadowOf(page.webView).getLastEvaluatedJavascript();
        // The field is now empty; assertSame on the very String object shows that no new script
        // reached the web view.
        entry.onEditorAction(EditorInfo.IME_ACTION_GO);
        TaskPage.idle();
        assertSame(last, shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void hideResizePauseResumeAndTextOverlayActOnTheView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Before any scanner exists, a resize and an overlay text do nothing.
        scanner.resize(0.5f);
        scanner.addTextOverlay("Pallet 7", "#00ff00");
        TaskPage.idle();
        scanner.initialize("scan", "{\"initialState\":\"SCANNING\"}");
        scanner.show();
        awaitText("Error 10: The licence key is missing.");
        final ViewGroup main = (ViewGroup) page.fragment.getView().findViewById(R.id.main_container);
        // With no ui size or position in the options, the container is expected as the main
        // container's first child; BOTTOM must then move it to the end.
        final View container = main.getChildAt(0);
        final EditText entry = (EditText) container.findViewById(R.id.scanner_search_edit_text);
        TextView overlay = (TextView) container.findViewById(R.id.scanner_overlay_text);

        scanner.resizeAndChangePosition(0.25f, "BOTTOM");
        TaskPage.idleUntil(() -> main.getChildAt(main.getChildCount() - 1) == container);
        // Heights are the main container's height times the factor, truncated by the int cast: for
        // 800 pixels, 0.25 gives 200 and 0.75 gives 600.
        assertEquals((int) (main.getHeight() * 0.25f), container.getLayoutParams().height);
        scanner.resize(0.75f);
        TaskPage.idleUntil(() -> container.getLayoutParams().height == (int) (main.getHeight() * 0.75f));

        // Pause and resume are observed through the manual entry, which is disabled while the
        // scanner is paused and enabled again after resume.
        scanner.pause();
        TaskPage.idleUntil(() -> !entry.isEnabled());
        scanner.resume();
        TaskPage.idleUntil(entry::isEnabled);

        scanner.addTextOverlay("Pallet 7", "#00ff00");
        TaskPage.idleUntil(overlay::isShown);
        assertEquals("Pallet 7", overlay.getText().toString());
        // The six-digit colour string is expected with full alpha, giving opaque green 0xff00ff00.
        assertEquals(0xff00ff00, overlay.getCurrentTextColor());
        scanner.clearTextOverlay();
        TaskPage.idleUntil(() -> !overlay.isShown());

        scanner.hide();
        // hide must both take the container out of layout and release the camera lock.
        TaskPage.idleUntil(() -> container.getVisibility() == View.GONE && cameraLock() == null);

        // A scanner for a scan case replaces the subview with an overlay over the whole screen.
        scanner.initialize("scan", "{\"case\":1}");
        final ViewGroup root = (ViewGroup) page.fragment.getView();
        // The swap happens on initialize alone, with no show: the old container is detached and
        // the last child of the fragment's root becomes a BarcodeScannerContainer.
        TaskPage.idleUntil(() -> container.getParent() == null && root.getChildAt(root.getChildCount() - 1) instanceof BarcodeScannerContainer);
    }

    @Test
    public void applyScanSettingsReachesTheEngineTheOverlayAndTheManualEntry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.initialize("scan", "{\"symbologies\":[\"EAN13\"],\"initialState\":\"SCANNING\"}");
        scanner.show();
        awaitText("Error 10: The licence key is missing.");

        // Switches from EAN13 to QR and turns on matrix scanning at the top level, while torch and
        // placeholder sit under ui; the checks below read the engine, the torch button and the
        // entry.
        scanner.applyScanSettings("{\"symbologies\":[\"QR\"],\"matrixScanEnabled\":true,\"size\":0.5,"
                + "\"ui\":{\"torchEnabled\":false,\"manualInputPlaceholder\":\"Code\"}}");
        final EditText entry = (EditText) page.fragment.getView().findViewById(R.id.scanner_search_edit_text);
        TaskPage.idleUntil(() -> "Code".equals(String.valueOf(entry.getHint())));
        assertEquals(InputType.TYPE_CLASS_TEXT, entry.getInputType() & InputType.TYPE_MASK_CLASS);
        PickerView picker = find((ViewGroup) page.fragment.getView(), PickerView.class);
        // With torchEnabled false, the first RotatedImageButton under the PickerView must not be
        // shown.
        assertFalse(find(picker, com.belritra.base.view.RotatedImageButton.class).isShown());
        // The engine's settings are read from its private settings field; frames are fed while
        // waiting until QR is enabled there, and the EAN13 and matrix-scan checks then read the
        // same field.
        TaskPage.idleUntil(() -> {
            frame();
            PickerSettings applied = ReflectionHelpers.getField(ScanEngine.getInstance(), "settings");
            return applied.getSymbologySettings2(Barcode.SYMBOLOGY_QR).isEnabled();
        });
        PickerSettings applied = ReflectionHelpers.getField(ScanEngine.getInstance(), "settings");
        assertFalse(applied.getSymbologySettings2(Barcode.SYMBOLOGY_EAN13).isEnabled());
        assertTrue(applied.isMatrixScanEnabled());
    }

    /**
     * Reads CameraLockManager's static instance and its currentLock by reflection; null means
     * either that no manager exists or that it holds no lock.
     */
    private static CameraLockManager.CameraLock cameraLock() {
        Object manager = ReflectionHelpers.getStaticField(CameraLockManager.class, "instance");
        return manager == null ? null : (CameraLockManager.CameraLock) ReflectionHelpers.getField(manager, "currentLock");
    }

    /** The camera delivers blank frames, as in the start, until the text shows. */
    private TextView awaitText(final String text) throws InterruptedException {
        // Each round feeds one frame and then searches the fragment's view tree for the text.
        TaskPage.idleUntil(() -> {
            frame();
            return findText(page.fragment.getView(), text) != null;
        });
        return findText(page.fragment.getView(), text);
    }

    private static void frame() {
        // Follows ScanEngine's private camera field to the android.hardware.Camera it holds; any
        // null along the way means no camera is open, and no frame is sent.
        Object controller = ScanEngine.getInstance() == null ? null : ReflectionHelpers.getField(ScanEngine.getInstance(), "camera");
        Camera camera = controller == null ? null : (Camera) ReflectionHelpers.getField(controller, "cam");
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The buffer has width × height × 3/2 bytes, the size of a preview frame in the
            // default NV21 format; a 640×480 preview gives 460800 zero bytes.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
    }

    /**
     * Returns the first TextView in depth-first order with exactly this text, shown or not;
     * callers check visibility themselves where it matters.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given type; a match inside an earlier child
     * wins over a later sibling.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }
}
