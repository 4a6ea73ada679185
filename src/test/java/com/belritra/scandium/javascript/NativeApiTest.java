/*
 * Checks the values the Native bridge gives a task's page and two of its actions, using the static
 * helpers of the ui2 TaskPage and the page's activity, fragment and lifecycle controller. The
 * first test signs in before opening the page, so the URLs, token and device info the bridge
 * reports come from that session. The second test opens a page without signing in and opens a file
 * through a registered viewer activity.
 */
package com.belritra.scandium.javascript;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.ui2.TaskPage;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class NativeApiTest {

    /**
     * JUnit runs this after each test, including one that failed, so forget() is called even when
     * an assertion stops the test early.
     */
    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void answersAppTaskAndPlatformValuesAndStopsTheTask() throws Exception {
        // Sign-in comes before open(), so the values read from the bridge below, including the
        // device info with the signed-in email, come from that session.
        TaskPage.signIn(BackendStandIn.startOnce(), "anna@example.com");
        TaskPage page = TaskPage.open();
        NativeApi api = page.bridge("Native");
        // The token is read from the app's stored device access, so the checks compare the bridge
        // with what the app holds rather than with a fixed string.
        String token = ScandiumApplication.applicationComponent.provideAppStorage().getDeviceAccessManager().getDeviceAccess().getToken();

        assertEquals("2.1.16", api.getAppVersion());
        assertEquals("ANDROID", api.getPlatformName());
        assertEquals("https://s4.belritra.com/v1/demo-customer-", api.getS4BaseUrl());
        assertEquals("https://scandium-events.belritra.com/", api.getEventDbBaseUrl());
        assertEquals("1", api.getActivityId());
        assertEquals(token, api.getPlatformAccessToken());
        // getApiKey and getPlatformAccessToken must return the same token; likewise the platform
        // URL and backend URL below must be the same value.
        assertEquals(token, api.getApiKey());
        assertEquals("http://localhost:8080", api.getPlatformUrl());
        assertEquals("http://localhost:8080", api.getBackendUrl());
        // The device info is passed as the failure message, so a mismatch shows the whole string.
        assertTrue(api.getDeviceInfo(), api.getDeviceInfo().contains("\"email\":\"anna@example.com\""));

        api.stopActivity();
        // The fragment is checked only after TaskPage.idle(), so work that stopActivity posted has
        // had a chance to run.
        TaskPage.idle();
        assertFalse(page.fragment.isAdded());
    }

    @Test
    public void opensAPrivateFileThroughACopyAndReportsWhatNothingOpens() throws Exception {
        TaskPage page = TaskPage.open();
        NativeApi api = page.bridge("Native");
        // A viewer activity is registered with a filter for VIEW on file URIs of type
        // application/pdf, so the package manager has a handler for the report.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.PdfActivity");
        shadowOf(page.activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataScheme("file");
        pdf.addDataType("application/pdf");
        shadowOf(page.activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        File report = new File(page.activity.getFilesDir(), "reports/count.pdf");
        FileUtils.writeStringToFile(report, "%PDF-1.4", StandardCharsets.UTF_8);

        api.openUri("file://" + report.getAbsolutePath(), "opened", "notOpened");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("application/pdf", started.getType());
        // The started intent does not point at the private file but at a copy in the external
        // cache's openUriCache directory with the same contents.
        File copy = new File(started.getData().getPath());
        assertEquals(new File(page.activity.getExternalCacheDir(), "openUriCache"), copy.getParentFile());
        assertEquals("%PDF-1.4", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));

        // Back from the viewer, the task's screen starts again.
        page.controller.pause().stop().restart().start().resume();
        // After the pause, stop, restart, start and resume cycle, the opened callback has answered
        // with an empty argument and the copy has been deleted.
        assertEquals("", page.answer("opened"));
        assertFalse(copy.exists());

        // Version 2 is set only for the unmatched URI; the finally block puts it back to 1 even
        // when the assertion fails.
        api.setInternalApiVersion(2);
        try {
            api.openUri("geo:47.37,8.54", "opened", "notOpened");
            // No activity handles this URI, so the notOpened callback answers with an object
            // holding an error code.
            assertEquals("{\"code\":2200}", page.answer("notOpened"));
        } finally {
            api.setInternalApiVersion(1);
        }
    }
}
