/*
 * Checks the device bridge a task page sees under Native_Device and Native_Phone: both names give
 * the same object, its language and locale follow the default locale at call time, its info JSON
 * carries the signed-in email, the user groups and team name from backend config, and the
 * platform, and keepScreenActive sets the window's keep-screen-on flag, which pause clears and
 * resume restores. The default locale and TaskPage's state are global, so tearDown puts both back
 * after each test.
 */
package com.belritra.scandium.deviceinfo;

import android.view.WindowManager;

import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Native_Phone / Native_Device as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBridgeTest {

    /**
     * Captured when the test instance is built, before the test changes the default, so tearDown
     * can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TaskPage.forget();
    }

    @Test
    public void answersLanguageUserAndDeviceAndKeepsTheScreenOn() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        // Config values are given as JSON text, the groups as an array and the team name as a
        // quoted string, and they reappear in the same form inside the info.
        backend.setConfig("user_groups", "[\"night shift\",\"forklift\"]");
        backend.setConfig("team_name", "\"Dock team\"");
        TaskPage.signIn(backend, "anna@example.com");
        TaskPage page = TaskPage.open();
        DeviceInfoBridge device = page.bridge("Native_Device");
        assertSame(device, page.bridge("Native_Phone"));

        // Set after the bridge exists, so the answers show the locale is read on each call: de_CH
        // gives language de and locale de_CH.
        Locale.setDefault(new Locale("de", "CH"));
        assertEquals("de", device.getLanguage());
        assertEquals("de_CH", device.getLocale());
        String info = device.getInfo();
        assertTrue(info, info.contains("\"email\":\"anna@example.com\""));
        assertTrue(info, info.contains("\"userGroups\":[\"night shift\",\"forklift\"]"));
        assertTrue(info, info.contains("\"teamName\":\"Dock team\""));
        assertTrue(info, info.contains("\"platform\":\"ANDROID\""));

        device.keepScreenActive(true);
        TaskPage.idle();
        assertTrue(keepsScreenOn(page));
        // Pausing the activity must clear the flag while the bridge's request stays in force,
        // since resume brings it back without another keepScreenActive call.
        page.controller.pause();
        assertEquals(false, keepsScreenOn(page));
        page.controller.resume();
        assertTrue(keepsScreenOn(page));
        device.keepScreenActive(false);
        TaskPage.idle();
        assertEquals(false, keepsScreenOn(page));
    }

    /**
     * Idles before reading FLAG_KEEP_SCREEN_ON from the page activity's window attributes, so work
     * queued by the bridge or by a lifecycle step has run first.
     */
    private static boolean keepsScreenOn(TaskPage page) {
        TaskPage.idle();
        return (page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
