/*
 * Drives the object a TaskPage hands out under "Native_Ui" from a Robolectric test and checks the
 * Android views each call changes: the wait dialog, action bar title, toast, app bar, toolbar
 * menu, input dialog, sound pool and web view scrolling. Each test gets a new page and bridge in
 * setUp, makes its bridge calls, runs TaskPage.idle() and only then asserts on the views. Answers
 * that the bridge sends back to the page are read with page.answer, keyed by the callback name the
 * test passed in. The static find helper locates the views to check by type inside a window's
 * decor view.
 */
package com.belritra.scandium.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belritra.scandium.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native_Ui as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class UiApiTest {

    private TaskPage page;
    private UiApi ui;

    @Before
    public void setUp() throws Exception {
        page = TaskPage.open();
        ui = page.bridge("Native_Ui");
    }

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void showsWaitIndicatorTitleToastAndTopBar() {
        ui.showWaitIndicator("Counting stock");
        ui.setTitle("Dock 4");
        ui.alert("Saved");
        ui.hideTopBar();
        // All four calls come before one idle, so the asserts below see their combined effect
        // rather than each one alone.
        TaskPage.idle();

        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The cast fails the test unless the wait indicator is a ProgressDialog, and its message
        // must be the text passed to showWaitIndicator.
        assertEquals("Counting stock", shadowOf((android.app.ProgressDialog) wait).getMessage().toString());
        assertEquals("Dock 4", page.activity.getSupportActionBar().getTitle().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // find returns the first AppBarLayout in a depth-first walk of the decor view; hideTopBar
        // must leave it GONE, not merely INVISIBLE.
        assertEquals(View.GONE, find(page.activity.getWindow().getDecorView(), AppBarLayout.class).getVisibility());

        ui.hideWaitIndicator();
        ui.showTopBar();
        TaskPage.idle();
        // The dialog checked here is the same instance shown above, so hideWaitIndicator has to
        // dismiss that dialog rather than show another.
        assertFalse(wait.isShowing());
        assertEquals(View.VISIBLE, find(page.activity.getWindow().getDecorView(), AppBarLayout.class).getVisibility());
    }

    @Test
    public void answersBackMenuAndToolbarItems() throws Exception {
        ui.onBack("back");
        page.activity.onBackPressed();
        // After onBack registers the name "back", a back press must answer the page under that
        // name, and the expected answer is an empty string.
        assertEquals("", page.answer("back"));

        // The icon is copied into the task directory so that the relative path "img/scan.png"
        // resolves; "img/none.png" does not exist there.
        FileUtils.copyFile(new File("stubs/standin/backend/customer/assets/logo.png"), new File(page.taskDir, "img/scan.png"));
        ui.addMenuItem("export", "Export", "exported");
        ui.addToolbarButton("scan", "img/scan.png", "scanned", "Scan");
        ui.addToolbarButton("missing", "img/none.png", "none", "None");
        TaskPage.idle();
        Menu menu = find(page.activity.getWindow().getDecorView(), Toolbar.class).getMenu();
        // Three items are expected although one image is missing: the "missing" button is still
        // added. Item 0 is the scan button with the copied logo, 96 pixels wide; item 1 is the
        // missing-image button with a 48-pixel icon; item 2 is the "Export" menu item, so toolbar
        // buttons come before menu items.
        assertEquals(3, menu.size());
        assertEquals(96, ((BitmapDrawable) menu.getItem(0).getIcon()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) menu.getItem(1).getIcon()).getBitmap().getWidth());
        assertEquals("Export", menu.getItem(2).getTitle().toString());

        // performIdentifierAction with flags 0 runs the item as a tap would; each tap must answer
        // the page under the name given when the item was added.
        menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
        assertEquals("", page.answer("exported"));
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("", page.answer("scanned"));

        ui.removeToolbarButton("scan");
        ui.clearMenuItems();
        TaskPage.idle();
        // Removing "scan" and clearing the menu items leaves only the "missing" button, hence 1:
        // clearMenuItems does not touch toolbar buttons.
        assertEquals(1, find(page.activity.getWindow().getDecorView(), Toolbar.class).getMenu().size());
    }

    @Test
    public void inputDialogRequiresItsRequiredFields() {
        // Two inputs: qty is required, numeric and has a hint; note gives only a name.
        ui.showDialog("ok", "cancel", "{\"title\":\"Count\",\"inputs\":[{\"name\":\"qty\",\"placeholder\":\"Quantity\",\"required\":true,\"type\":\"number\"},{\"name\":\"note\"}]}");
        TaskPage.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find returns the first TextInputLayout in the dialog; the hint assert below confirms
        // that it is the qty field.
        TextInputLayout qty = find(dialog.getWindow().getDecorView(), TextInputLayout.class);
        assertEquals("Quantity", qty.getHint().toString());

        // With qty empty, the positive click keeps the dialog open and sets the required-field
        // error on qty instead of answering.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(page.activity.getString(R.string.input_field_required), qty.getError().toString());

        ((EditText) qty.findViewById(R.id.edit_text)).setText("12");
        // Once qty has text the click dismisses the dialog and answers "ok" with every input by
        // name. note was never filled and comes back as an empty string; in the expected text note
        // comes before qty, although the JSON lists qty first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("{\"inputs\":{\"note\":\"\",\"qty\":\"12\"}}", page.answer("ok"));
    }

    @Test
    public void playsTaskSoundsAndSwitchesScrolling() throws Exception {
        File sound = new File(page.taskDir, "sounds/beep.wav");
        // Robolectric's SoundPool shadow only records paths and does not read the file, so one
        // byte of content is enough.
        FileUtils.writeByteArrayToFile(sound, new byte[] { 1 });
        ui.playSound("sounds/beep.wav");
        TaskPage.idle();
        // Reads the bridge's private service field and that object's private soundPool by
        // reflection, because neither is exposed.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(ui, "service"), "soundPool");
        // notifyPathLoaded fires the pool's load-complete listener for this path; the play is
        // checked only after that.
        shadowOf(pool).notifyPathLoaded(sound.getAbsolutePath(), true);
        assertTrue(shadowOf(pool).wasPathPlayed(sound.getAbsolutePath()));

        ui.setScrollingEnabled(false);
        TaskPage.idle();
        // The bridge's scrolling switch is observed through the vertical scroll bar flag of the
        // task's web view.
        assertFalse(page.webView.isVerticalScrollBarEnabled());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
