/*
 * Rebroadcasts each incoming FCM data message inside this process as an Intent with a fixed
 * action, copying every data key and value into string extras; only the data payload is copied.
 */
package com.belritra.scandium.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent("com.belritra.scandium.FCM");

        for(String key: message.getData().keySet()) {
            intent.putExtra(key, message.getData().get(key));
        }

        // Only receivers registered with LocalBroadcastManager in this app see this Intent.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

}
