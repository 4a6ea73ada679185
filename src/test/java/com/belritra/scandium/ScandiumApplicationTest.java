/*
 * Checks under Robolectric that the application's onCreate wires its dependencies and registers a
 * push receiver. The first test compares the storage that the static applicationComponent provides
 * with the one the application instance holds, then reads the session, pairing and sync state of a
 * fresh install. The second test sends a push intent through LocalBroadcastManager and looks for
 * the notification it produces.
 */
package com.belritra.scandium;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.BelritraBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric creates the application named in the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class ScandiumApplicationTest {

    @Test
    public void onCreateBuildsTheObjectGraph() {
        ScandiumApplication app = (ScandiumApplication) RuntimeEnvironment.getApplication();
        // The component is static, so it can be read without the instance; the assertSame below
        // proves that the application and the component hold the same BelritraBootstrap object.
        BelritraBootstrap bootstrap = ScandiumApplication.applicationComponent.provideAppStorage();

        assertSame(bootstrap, app.storage);
        assertNotNull(app.services);
        assertNotNull(app.crashReporter);
        // The backend comes from assets/app_config.properties.
        assertEquals("http://localhost:8080", bootstrap.getSessionManager().getBackendUrl());
        // A new device is unpaired and has no config that asks for authentication.
        assertFalse(bootstrap.getDeviceAccessManager().isPaired());
        assertEquals(AuthService.AuthMode.NONE, bootstrap.getSyncManager().getAuthMode());
    }

    @Test
    public void pushMessagesReachTheRegisteredReceiver() {
        ScandiumApplication app = (ScandiumApplication) RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.belritra.scandium.FCM")
                .putExtra("event", "BROADCAST_MESSAGE")
                .putExtra("message", "Hello")
                .putExtra("sender", "Office")
                .putExtra("timestamp", "1500000000000")
                .putExtra("messageId", "7");

        // sendBroadcastSync runs the matching receivers on this thread before it returns, so the
        // notification can be checked at once without idling the looper.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(push);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses id 7, the same value as the messageId extra, so the receiver is expected
        // to post the notification under the message's id.
        assertNotNull(shadowOf(notifications).getNotification(7));
    }
}
