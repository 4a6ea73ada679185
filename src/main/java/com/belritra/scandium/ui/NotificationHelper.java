/*
 * Posts two kinds of notifications through the NotificationManager fetched in the constructor. One
 * is a synced notification under a fixed id that opens TaskOverviewActivity when tapped. The other
 * is a broadcast message notification keyed by a caller-supplied id that carries a dismiss action.
 * For each broadcast notification a DismissReceiver is registered on the context for an action
 * string containing that id. When the action fires, the receiver unregisters itself and cancels
 * the notification with that id.
 */
package com.belritra.scandium.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;

import java.util.Locale;

/**
 * Helper which displays notifications.
 */
public class NotificationHelper {

    private final NotificationManager notificationManager;

    private final Context context;


    /**
     * The context supplies the NotificationManager, resources and strings, and is where every
     * DismissReceiver gets registered.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Uses fixed id 1 for both cancel and notify, so a new call replaces any earlier synced
     * notification rather than adding another.
     */
    public void showSyncedNotification() {
        // remove the notification if the user somehow still has one
        notificationManager.cancel(1);

        // Tapping opens TaskOverviewActivity with no transition animation and with the clear-top
        // and clear-task flags set.
        Intent tasksIntent = new Intent(context, TaskOverviewActivity.class);
        tasksIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        tasksIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tasksIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets the content PendingIntent fire once, and auto-cancel removes the
        // notification on tap. Local-only keeps it off bridged devices, and
        // setOnlyAlertOnce(false) lets a repeat post alert again.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

                .setContentIntent(PendingIntent.getActivity(context, 0, tasksIntent, PendingIntent.FLAG_ONE_SHOT))

                .setAutoCancel(true)
                .setLocalOnly(true)
                .setOnlyAlertOnce(false)

                .setSmallIcon(R.drawable.ic_stat_general)
                .setColor(context.getResources().getColor(R.color.app_blue_dark))

                .setTicker(context.getString(R.string.synced_activities_updates))
                .setContentTitle(context.getString(R.string.synced_notification_title))
                .setContentText(context.getString(R.string.synced_notification_text));

        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * The author fills the placeholder of the title string, formatted with Locale.US. The id keys
     * the notification, its dismiss action and its receiver, so posting again with the same id
     * replaces the shown notification.
     */
    public void showBroadcastNotification(String message, String author, long timeInMillis, int id) {
        // The vibrate pattern alternates off and on: wait 50 ms, vibrate 200 ms, wait 50 ms,
        // vibrate 200 ms. Ongoing means the user cannot swipe it away, and all broadcast
        // notifications share the "broadcastmessages" group.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{50L, 200L, 50L, 200L})

                .setAutoCancel(true)
                .setLocalOnly(true)
                .setOnlyAlertOnce(false)
                .setWhen(timeInMillis)
                .setGroup("broadcastmessages")
                .setOngoing(true)

                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))

                .setSmallIcon(R.drawable.ic_stat_general)
                .setColor(context.getResources().getColor(R.color.app_blue_dark))

                .setTicker(String.format(Locale.US, context.getString(R.string.broadcast_message_notification_title),
                        author))
                .setContentTitle(String.format(Locale.US, context.getString(R.string.broadcast_message_notification_title),
                        author))
                .setContentText(message);
        // The category is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }

        // Intents, actions and receivers the notification must support
        String dismissAction =
                String.format(Locale.US, "%s:%d", "com.belritra.scandium.ui.Notifications.NOTIFICATION_DISMISS_BROADCAST", id);

        // The action string carries the id, e.g. id 7 gives
        // "com.belritra.scandium.ui.Notifications.NOTIFICATION_DISMISS_BROADCAST:7". Both the
        // pending intent and the receiver filter therefore match only this notification's dismiss,
        // even though every pending intent uses request code 0.
        notificationBuilder.addAction(R.drawable.ic_ok, context.getString(R.string.broadcast_message_notification_dismiss_action),
                PendingIntent.getBroadcast(context, 0, new Intent(dismissAction), 0));

        Notification notification = notificationBuilder.build();

        // A new receiver is made on each call and registered before notify, so it is already
        // listening when the dismiss action can first be tapped.
        context.registerReceiver(new DismissReceiver(id), new IntentFilter(dismissAction));

        notificationManager.notify(id, notification);
    }


    /**
     * Inner receiver tied to one notification id.
     */
    class DismissReceiver extends BroadcastReceiver {
        private int notificationId;


        public DismissReceiver(int notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so this receiver handles a single dismiss before cancelling its
            // id through the receiving context's NotificationManager.
            context.unregisterReceiver(this);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }
}
