/*
 * Shows the app's modal dialogs for logout, changing user, device status and app updates, all
 * built with FontDialogBuilder on the one Activity passed in. Each show method posts its work
 * through runOnUiThread, so it may be called from any thread. The logout and change-user dialogs
 * share createLogoutDialog and differ only in title and message. Confirming either one logs out
 * through the sync manager, replaces the current activity with IntroActivity and reports an
 * analytics event. The two update dialogs send the user to the store listing through
 * openPlayStore.
 */
package com.belritra.scandium.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.fonts.FontDialogBuilder;
import com.belritra.scandium.ui.intro.IntroActivity;

public class AppDialogs {
    private final Activity activity;
    private final BelritraBootstrap session;
    private final EventReporter tracker;

    public AppDialogs(Activity activity, BelritraBootstrap session, EventReporter tracker) {
        this.activity = activity;
        this.session = session;
        this.tracker = tracker;
    }

    public void showLogoutDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLogoutDialog(R.string.log_out_dialog_title, R.string.log_out_dialog_message).show();
            }
        });
    }

    public void showChangeUserDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLogoutDialog(R.string.change_user_dialog_title, R.string.change_user_dialog_message).show();
            }
        });
    }

    /**
     * Builds the dialog but does not show it, so a caller already on the main thread can show it
     * directly. Both IDs must be string resources. Both buttons report the same analytics category
     * and action and differ only in the label: logout or logout canceled.
     */
    public AlertDialog createLogoutDialog(@StringRes int titleId, @StringRes int messageId) {
        return new FontDialogBuilder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs before the activity is finished and IntroActivity is
                        // started, so the intro screen opens only after the sync manager has been
                        // told to log out.
                        session.getSyncManager().logout();

                        // finish() only marks the activity to close, so the startActivity call
                        // below still works on it. overridePendingTransition must come after
                        // startActivity for pop_enter and pop_exit to replace the default
                        // animation.
                        activity.finish();
                        Intent intent = new Intent(activity, IntroActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                        tracker.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_logout);
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tracker.reportEvent(R.string.event_category_user_interaction, R.string.event_action_activities, R.string.event_label_logout_canceled);
                    }
                })
                .create();
    }

    public void showDeviceRevokedDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OK has no listener, so tapping it only closes the dialog through AlertDialog's
                // default dismissal. The device-already-connected dialog below works the same way.
                new FontDialogBuilder(activity)
                        .setTitle(R.string.device_revoked_title)
                        .setMessage(R.string.device_revoked_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
        });
    }

    public void showDeviceAlreadyConnectedDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FontDialogBuilder(activity)
                        .setTitle(R.string.device_already_connected_title)
                        .setMessage(R.string.device_already_connected_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
        });
    }

    public void showAppUpdateRecommendedDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so back presses and outside touches do nothing.
                // Skip has no listener and only dismisses. Update opens the store and is then
                // dismissed by default.
                new FontDialogBuilder(activity)
                        .setTitle(R.string.app_update_recommended_title)
                        .setMessage(R.string.app_update_recommended_message)
                        .setPositiveButton(R.string.app_update_button_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPlayStore();
                            }
                        })
                        .setNegativeButton(R.string.app_update_button_skip, null)
                        .setCancelable(false)
                        .create().show();
            }
        });
    }

    public void showAppUpdateRequiredDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new FontDialogBuilder(activity)
                        .setTitle(R.string.app_update_required_title)
                        .setMessage(R.string.app_update_required_message)
                        .setPositiveButton(R.string.app_update_button_update, null)
                        .setCancelable(false)
                        .create();
                // The button exists only after show(), so its listener is set afterwards. Setting
                // a View listener replaces AlertDialog's automatic dismissal. Together with
                // setCancelable(false), this keeps the dialog up after the store has opened and
                // when the user comes back.
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlayStore();
                    }
                });
            }
        });
    }

    /**
     * Prefers the store app through the market scheme. If no activity handles that intent,
     * startActivity throws ActivityNotFoundException and the web listing is opened instead. An
     * exception from the second attempt propagates to the caller.
     */
    private void openPlayStore() {
        // Try opening Google Play Store with scheme "market"
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.belritra.scandium")));
        }
        // Google Play Store is not installed - open the site.
        catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.belritra.scandium")));
        }
    }
}
