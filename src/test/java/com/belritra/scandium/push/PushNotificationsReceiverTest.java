/*
 * Hands push messages to FcmService as service commands and checks what the app does with three
 * event types. A broadcast message becomes a notification whose first action removes it. An
 * activities update makes the app request GET /api/v2/activity again and store the backend's new
 * config. A forced disconnect unpairs the device only once TaskOverviewActivity has been set up.
 * Each test uses the backend from BackendStandIn.startOnce() and the app's storage, and the util
 * component is cleared after every test.
 */
package com.belritra.scandium.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.fcm.FcmService;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendStandIn;

import static com.belritra.scandium.ui.taskoverview.TaskOverviewActivityTest.hostServices;
import static com.belritra.scandium.ui.taskoverview.TaskOverviewActivityTest.idle;
import static com.belritra.scandium.ui.taskoverview.TaskOverviewActivityTest.pairAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as Firebase hands them to the app's FcmService, which passes them on to the
 * receiver that the application registers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsReceiverTest {

    private BackendStandIn backend;
    private BelritraBootstrap app;
    private Application context;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOnce();
        app = ScandiumApplication.applicationComponent.provideAppStorage();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropUtilComponent() {
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    /**
     * Extras are given as key, value pairs: each even index is a key and the next string is its
     * value, so an odd count throws on the last key. startCommand hands the intent to the freshly
     * created service, and idle(0) is called before the caller checks anything.
     */
    private static void push(String... extras) throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(FcmService.class, message).create().startCommand(0, 1);
        idle(0);
    }

    @Test
    public void broadcastMessageIsShownUntilDismissed() throws Exception {
        push("event", "BROADCAST_MESSAGE", "message", "Dock 3 closes at 5", "sender", "Office",
                "timestamp", "1500000000000", "messageId", "7");

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the messageId extra, 7, and its title is built from the sender
        // extra.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Message from Office", shadowOf(shown).getContentTitle().toString());
        assertEquals("Dock 3 closes at 5", shadowOf(shown).getContentText().toString());

        // Sending the first action's pending intent and idling removes notification 7.
        shown.actions[0].actionIntent.send();
        idle(0);
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void activitiesUpdateDownloadsConfigAndTasksAgain() throws Exception {
        pairAndSync(backend, app);
        // setConfig comes after pairAndSync, so the new team name can only arrive through the
        // push; the value is JSON, hence the quoted string.
        backend.setConfig("team_name", "\"Night shift\"");
        // Requests so far are counted, so the checks below look only at requests sent after the
        // push.
        int before = backend.requests().size();

        push("event", "ACTIVITIES_UPDATE");
        // Waits at most 500 rounds of idle(10) for GET /api/v2/activity to appear among those
        // newer requests, and stops early once it does.
        for (int i = 0; i < 500 && !backend.requests().subList(before, backend.requests().size()).contains("GET /api/v2/activity"); i++) {
            idle(10);
        }
        // One more idle(100) after the request is seen, and then the stored config must carry the
        // new team name.
        idle(100);
        assertEquals("Night shift", app.getDataService().getAssetStore().getConfig().getTeamName());
        assertTrue(backend.requests().subList(before, backend.requests().size()).contains("GET /api/v2/activity"));
    }

    @Test
    public void forceDisconnectLogsOutOnceAnActivityIsResumed() throws Exception {
        pairAndSync(backend, app);
        push("event", "FORCE_DISCONNECT");
        // Right after the push the device is still paired; the logout waits for an activity.
        assertTrue(app.getDeviceAccessManager().isPaired());

        // hostServices(context) is called before the activity is built, and setup() takes the
        // activity through resume.
        hostServices(context);
        Robolectric.buildActivity(TaskOverviewActivity.class).setup();
        idle(100);
        assertFalse(app.getDeviceAccessManager().isPaired());
        Intent intro = null;
        // Every started activity is drained and the last one aimed at IntroActivity is kept, so
        // other starts before or after it do not hide it.
        for (Intent started; (started = shadowOf(context).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(IntroActivity.class.getName())) {
                intro = started;
            }
        }
        assertNotNull(intro);
        // The intro is told it follows a forced disconnect, and it clears the task so the earlier
        // screens are not kept beneath it.
        assertTrue(intro.getBooleanExtra("EXTRA_FORCE_DISCONNECT", false));
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
