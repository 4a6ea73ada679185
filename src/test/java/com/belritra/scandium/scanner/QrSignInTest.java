/*
 * Drives the QR sign-in of IntroActivity by calling its view model's didScan directly with
 * hand-built picker results, so no camera frames are needed. It first feeds a URL that is not an
 * activation code and expects the refusal text on screen. It then feeds the activation link the
 * backend issues for a user it registered, and expects TaskOverviewActivity to be started with
 * that user's e-mail in the stored device access. TaskPage.idle and TaskPage.idleUntil let the
 * screen catch up between steps, and TaskPage.forget runs after the test.
 */
package com.belritra.scandium.scanner;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.picker.BarcodeResults;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.TrackedBarcode;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR sign-in of a new device from the scanner's own entry, didScan: the code of an invitation
 * mail logs the user in on the backend, any other code is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QrSignInTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passes or fails, so the next test does not
        // start from this one's TaskPage state.
        TaskPage.forget();
    }

    @Test
    public void activationLinkSignsInAndOtherCodesAreRefused() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        backend.addUser("anna@example.com", "secret-password");
        // Granted on the shadow application before the activity is built, so the permission is
        // already held when IntroActivity's setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TaskPage.idle();
        // The view model is a private field of the fragment tagged SIGN_IN_QR, read by reflection;
        // the looper is idled first so that fragment has been added when it is looked up.
        QrLoginViewModel qr = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN_QR"), "viewModel");

        // A URL the view model must not accept as an activation code; the refusal only counts if a
        // visible TextView shows exactly that sentence.
        qr.didScan(scanned("https://example.com/not-an-activation"));
        TaskPage.idle();
        assertTrue(shown(activity.getWindow().getDecorView(), "This QR code is not an activation code."));

        qr.didScan(scanned(backend.activationLink("anna@example.com")));
        // The sign-in waits on the backend, so the test idles until a start is queued; peek leaves
        // the intent in place for the next line, where getNextStartedActivity consumes it.
        TaskPage.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TaskOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The e-mail in the app storage's device access shows that the login itself succeeded, not
        // just that the screen changed.
        assertEquals("anna@example.com", ScandiumApplication.applicationComponent.provideAppStorage().getDeviceAccessManager().getDeviceAccess().getEmail());
    }

    /** What the picker hands its listener for one recognised QR code. */
    private static BarcodeResults scanned(final String data) {
        // One QR barcode is both the whole list and the recognised list, with no rejected or
        // tracked codes; release, reset and add do nothing, so the results stay the same whatever
        // the view model calls.
        return new BarcodeResults() {
            public void release() {}
            public List<Barcode> getBarcodes() { return Collections.singletonList(new Barcode(Barcode.SYMBOLOGY_QR, data)); }
            public List<Barcode> getRecognizedBarcodes() { return getBarcodes(); }
            public List<Barcode> getRejectedBarcodes() { return Collections.emptyList(); }
            public Map<Long, TrackedBarcode> getTrackedBarcodes() { return Collections.emptyMap(); }
            public void resetBarcodes() {}
            public void addBarcode(Barcode barcode) {}
            public void addTrackedBarcode(TrackedBarcode barcode) {}
        };
    }

    /**
     * Depth-first search for a TextView with exactly this text; a view that is not shown ends the
     * search of its whole subtree, since its children cannot be shown either.
     */
    private static boolean shown(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a plain View runs no iterations and
        // the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
