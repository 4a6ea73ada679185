/*
 * Drives the Native_Annotation bridge through a real task page under Robolectric. Each test opens
 * a task, calls capture or continueCapture on the bridge the web view exposes, and finds the
 * editor in the dialog the bridge shows. It then feeds the editor synthetic touches and clicks,
 * and reads back the JSON that the page's success callback receives. The static helpers do the
 * shared work: picture writes the input image, editor waits for the new dialog, touch and stroke
 * build motion events, pick works a chooser, and result pulls the callback argument out of the
 * last evaluated script.
 */
package com.belritra.scandium.bridge.annotation;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.scandium.R;
import com.belritra.scandium.util.UtilComponentHolder;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static com.belritra.scandium.bridge.camera.CameraBridgeTest.idleUntil;
import static com.belritra.scandium.bridge.camera.CameraBridgeTest.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native_Annotation as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationBridgeTest {

    @After
    public void dropUtilComponent() {
        // UtilComponentHolder keeps its component in a static field, so it is set back to null
        // after every test; otherwise a component built in one test would still be there in the
        // next test run in the same JVM.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void drawsOnThePictureAndReturnsItWithItsHistory() throws Exception {
        // openTask stores a task, opens it and idles the main looper; the bridge object is then
        // fetched from the web view's shadow by the name the page uses for it.
        ShadowWebView page = shadowOf((android.webkit.WebView) openTask().findViewById(R.id.webview));
        AnnotationBridge annotation = (AnnotationBridge) page.getJavascriptInterface("Native_Annotation");
        File picture = picture(200, 100);

        // "ok" and "err" are callback keys; they reappear in the scripts the bridge evaluates,
        // which result() and the error check below search for.
        annotation.capture("file://" + picture.getAbsolutePath(), "ok", "err", "{\"extended\":true}");
        ViewGroup editor = editor();
        ImageView image = (ImageView) editor.getChildAt(0);
        // The 200x100 picture fills the 320x470 editor at 4.7x, centred 310 px to the left; two
        // fingers pan it 60 px right, and a layout pass keeps the pan.
        touch(editor, MotionEvent.ACTION_DOWN, 100, 200);
        // The pointer index 1 is shifted into the action's index bits, so the editor sees a second
        // finger go down at (200, 200) while the first stays at (100, 200).
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // Moves at x offsets 0, 20, 40 and 60 shift both fingers together, keeping them 100 px
        // apart, so the gesture pans without zooming.
        for (int x = 0; x <= 60; x += 20) {
            touch(editor, MotionEvent.ACTION_MOVE, 100 + x, 200, 200 + x, 200);
        }
        touch(editor, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 200, 260, 200);
        touch(editor, MotionEvent.ACTION_UP, 160, 200);
        image.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // -310 from centring plus the 60 px pan gives -250.
        assertEquals(-250, matrix[Matrix.MTRANS_X], 0.01);
        // One finger draws; the colour (red) and size (80) choices apply to the next strokes, and
        // undo drops the last one.
        ViewGroup controls = (ViewGroup) ((ViewGroup) editor.getChildAt(2)).getChildAt(0);
        // The first stroke uses the editor's starting colour and size.
        stroke(editor, 40, 100, 100, 100);
        pick((ViewGroup) ((ViewGroup) controls.getChildAt(0)).getChildAt(0), 2);
        pick((ViewGroup) ((ViewGroup) controls.getChildAt(0)).getChildAt(1), 0);
        stroke(editor, 40, 200, 100, 220);
        stroke(editor, 40, 300, 100, 320);
        // Undo removes the third stroke, so the history holds two strokes.
        controls.getChildAt(1).performClick();
        // The first save finds no room for the file and fails; done, tapped again, saves.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "annotation");
        // The directory is deleted first so createNewFile succeeds even if an earlier run left it;
        // a plain file then stands where the save wants its folder.
        FileUtils.deleteDirectory(saved);
        assertTrue(saved.createNewFile());
        View done = ((ViewGroup) controls.getChildAt(2)).getChildAt(0);
        done.performClick();
        // The page hears of the failure and the progress overlay goes away.
        idleUntil(() -> page.getLastEvaluatedJavascript() != null && controls.getChildAt(3).getVisibility() == View.GONE);
        assertTrue(page.getLastEvaluatedJavascript().contains("callbacks['err']"));
        // Removing the blocking file lets the second tap on done succeed.
        assertTrue(saved.delete());
        done.performClick();
        JSONObject result = result(page);

        byte[] png = FileUtils.readFileToByteArray(new File(result.getString("url").substring("file://".length())));
        // Bytes 1 to 3 of a PNG signature spell "PNG" in ASCII.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        Bitmap annotated = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, annotated.getWidth());
        // (190, 95) lies far from both kept strokes, which span picture x of about 61 to 74, so it
        // keeps the colour picture() filled in.
        assertEquals(0xFF3060C0, annotated.getPixel(190, 95));
        JSONObject data = result.getJSONObject("data");
        // originalImage is the Base64 of the input file's bytes, compared byte for byte.
        assertTrue(Arrays.equals(FileUtils.readFileToByteArray(picture), Base64.decode(data.getString("originalImage"), Base64.DEFAULT)));
        // Strokes in picture coordinates: view x 40 is (40 + 250) / 4.7 = 61 on the panned picture.
        JSONArray history = data.getJSONArray("history");
        assertEquals(2, history.length());
        // y is 100 / 4.7 = 21, because 100 px of height at 4.7x is exactly 470 and needs no
        // vertical offset.
        assertEquals("[61,21]", history.getJSONObject(0).getJSONArray("points").getJSONArray(0).toString());
        // The second kept stroke carries the colour and size picked before it.
        assertEquals("#fffe0002", history.getJSONObject(1).getString("color"));
        assertEquals(80, history.getJSONObject(1).getInt("width"));
    }

    @Test
    public void continuesFromTheHistoryAndCloses() throws Exception {
        ShadowWebView page = shadowOf((android.webkit.WebView) openTask().findViewById(R.id.webview));
        AnnotationBridge annotation = (AnnotationBridge) page.getJavascriptInterface("Native_Annotation");
        File picture = picture(40, 20);
        // One earlier stroke in picture coordinates; the editor redraws it and keeps it in the
        // history.
        String earlier = "[{\"points\":[[5,5],[30,15]],\"eraser\":false,\"color\":\"#ff000000\",\"width\":24}]";

        // The original image goes in as Base64 without line breaks, so the JSON string stays on
        // one line.
        annotation.continueCapture("{\"originalImage\":\"" + Base64.encodeToString(FileUtils.readFileToByteArray(picture), Base64.NO_WRAP)
                + "\",\"history\":" + earlier + "}", "ok", "err");
        ViewGroup controls = (ViewGroup) ((ViewGroup) editor().getChildAt(2)).getChildAt(0);
        ((ViewGroup) controls.getChildAt(2)).getChildAt(0).performClick();
        JSONObject result = result(page);
        assertTrue(result.getString("url").endsWith(".png"));
        assertEquals(new JSONArray(earlier).getJSONObject(0).getJSONArray("points").toString(),
                result.getJSONObject("data").getJSONArray("history").getJSONObject(0).getJSONArray("points").toString().replace(".0", ""));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        annotation.capture(picture.getAbsolutePath(), "ok", "err", "{}");
        editor();
        annotation.close();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes a solid 0xFF3060C0 PNG at quality 100 to one fixed cache file, overwriting it on each
     * call.
     */
    static File picture(int width, int height) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scene.eraseColor(0xFF3060C0);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The editor of the dialog that the bridge opens. */
    static ViewGroup editor() throws InterruptedException {
        // The previous dialog is remembered so the wait ends only on a different one; in the
        // second test the closed first dialog would otherwise match.
        Dialog before = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.annotation_view);
    }

    /** The value the page's success callback gets. */
    static JSONObject result(ShadowWebView page) throws Exception {
        // String.valueOf turns a missing script into "null", so the check doesn't throw before any
        // script runs.
        idleUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("callbacks['ok']"));
        String js = page.getLastEvaluatedJavascript();
        // The JSON argument is the text between "cb(" and the last ")}), 0);" of the callback
        // script.
        return new JSONObject(js.substring(js.indexOf("cb(") + 3, js.lastIndexOf(")}), 0);")));
    }

    /**
     * The chooser's first child opens it and child 1 + index picks that option; after each click
     * the main looper runs for one second of posted work.
     */
    static void pick(ViewGroup chooser, int index) {
        chooser.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chooser.getChildAt(1 + index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Down, four evenly spaced moves, then up; from (40, 200) to (100, 220) the moves land at x
     * 55, 70, 85 and 100.
     */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** One touch event with a pointer at each (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // An odd trailing value is ignored; each pointer's id equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and both precisions are 1; the remaining meta, button,
        // device, edge, source and flag values are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
