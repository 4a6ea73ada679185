/*
 * Opens a task with CameraBridgeTest.openTask and calls the Native_Signature bridge of its web
 * view. The first capture shows a dialog holding a signature pad. A stroke is drawn, cleared and
 * followed by a second stroke, and the pad's drawing is checked to hold only the second. Confirm
 * must pass a file URL to the page's ok callback and close the dialog; the file must be a PNG with
 * the pad's width and height. A second capture is left with the back key and must reach the err
 * callback. After each test the static util component is cleared.
 */
package com.belritra.scandium.signature;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.belritra.scandium.bridge.camera.CameraBridgeTest.idleUntil;
import static com.belritra.scandium.bridge.camera.CameraBridgeTest.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native_Signature as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureApiTest {

    @After
    public void dropUtilComponent() {
        // Cleared by reflection so the next test does not reuse the component this task built.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void confirmSavesThePadAsPngAndBackCancels() throws Exception {
        TaskOverviewActivity activity = openTask();
        ShadowWebView page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
        SignatureApi signature = (SignatureApi) page.getJavascriptInterface("Native_Signature");

        // The two arguments name the page's success and error callbacks; the dialog appears on the
        // main looper, so the test waits for it to be showing.
        signature.capture("ok", "err");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.signature_capture);
        stroke(pad, 10, 10, 90, 60);
        dialog.findViewById(R.id.button_clear).performClick();
        stroke(pad, 20, 80, 120, 30);
        // What the pad draws is the second stroke alone.
        Canvas drawn = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        pad.draw(drawn);
        RectF ink = new RectF();
        shadowOf(drawn).getDrawnPath(0).computeBounds(ink, true);
        // The second stroke's points span x from 20 to 120 and y from 30 to 80, with the midpoint
        // at (70, 55) inside that box.
        assertEquals(new RectF(20, 30, 120, 80), ink);
        dialog.findViewById(R.id.button_confirm).performClick();
        idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        Matcher url = Pattern.compile("callbacks\\['ok'\\].*cb\\(\"file://(.+\\.png)\"\\)").matcher(page.getLastEvaluatedJavascript().replace("\\/", "/"));
        assertTrue(page.getLastEvaluatedJavascript(), url.find());
        assertTrue(!dialog.isShowing());
        byte[] png = FileUtils.readFileToByteArray(new File(url.group(1)));
        // A PNG file starts with the byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, which must match the pad view's width and
        // height.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, size);
        assertEquals(pad.getWidth(), size.outWidth);
        assertEquals(pad.getHeight(), size.outHeight);

        // A second pad, left with the back key: the page hears of the cancel.
        signature.capture("ok", "err");
        // The second dialog is recognised by the latest dialog no longer being the first one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().onBackPressed();
        idleUntil(() -> page.getLastEvaluatedJavascript().contains("callbacks['err']"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a down, two moves (to the midpoint, then to the end) and an up, at 0, 10, 20 and 30
     * ms; e.g. 10,10 to 90,60 passes through 50,35.
     */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
