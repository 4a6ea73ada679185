/*
 * Reacts to push intents according to their "event" extra. A broadcast message becomes a
 * notification, an activities update forces a config download, and a force disconnect logs out and
 * restarts at the intro screen. Dependencies are injected at construction from the application
 * component. The connected flag, set through setConnected, gates the disconnect: a disconnect that
 * arrives while not connected is remembered and replayed on the next setConnected(true).
 */
package com.belritra.scandium.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.ui.NotificationHelper;
import com.belritra.scandium.ui.intro.IntroActivity;

import javax.inject.Inject;

public class PushNotificationsReceiver extends BroadcastReceiver {

    @Inject
    BelritraBootstrap deviceSession;

    @Inject
    EventReporter pushSettings;

    private boolean connected = false;
    /**
     * Because this is a boolean, several force disconnects received while not connected collapse
     * into a single replay.
     */
    private boolean pendingForceDisconnect = false;

    {
        // Runs as part of construction, so both injected fields are set before onReceive can be
        // called.
        ScandiumApplication.applicationComponent.inject(this);
    }

    // A force disconnect received while not connected is deferred until connected.
    public void setConnected(Context context, boolean isConnected) {
        this.connected = isConnected;
        if (connected && pendingForceDisconnect) {
            handleForceDisconnect(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        // A missing or empty event is ignored, and so is any event name the switch does not match.
        if (event != null && !event.isEmpty()) {
            Logger.infoFormat("PushNotificationsReceiver", "Received %s notification (receiver: %s)", event, this);

            switch (event) {
                case "BROADCAST_MESSAGE":
                    showMessage(context, intent);
                    break;
                case "ACTIVITIES_UPDATE":
                    deauthorizeDevice();
                    break;
                case "FORCE_DISCONNECT":
                    handleForceDisconnect(context);
                    break;
            }
        }
    }

    private void deauthorizeDevice() {
        try {
            // The argument true forces the SDK download. A DeviceAccessException is printed and
            // swallowed, so the receiver keeps running.
            deviceSession.getSyncService().downloadConfig(true);
        } catch (DeviceAccessException e) {
            e.printStackTrace();
        }
    }

    private void showMessage(Context context, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // The timestamp and messageId extras must be decimal strings. parseLong and parseInt throw
        // NumberFormatException on null or non-numeric input, and nothing here catches it.
        notificationHelper.showBroadcastNotification(
                intent.getStringExtra("message"),
                intent.getStringExtra("sender"),
                Long.parseLong(intent.getStringExtra("timestamp")),
                Integer.parseInt(intent.getStringExtra("messageId"))
        );
    }

    private synchronized void handleForceDisconnect(Context context) {
        if (connected) {
            // Cleared first so that a later setConnected(true) does not replay this disconnect.
            pendingForceDisconnect = false;
            deviceSession.getSyncManager().logout();

            Intent introActivity = new Intent(context, IntroActivity.class);
            // NEW_TASK is required to start an activity from a non-Activity Context. Combined with
            // CLEAR_TASK, it drops the existing task so the intro screen is left on its own.
            introActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            introActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            introActivity.putExtra("EXTRA_FORCE_DISCONNECT", true);
            context.startActivity(introActivity);

            pushSettings.reportEvent(R.string.event_category_network, R.string.event_action_notifications, R.string.event_label_force_disconnect);
        } else {
            pendingForceDisconnect = true;
        }
    }
}
