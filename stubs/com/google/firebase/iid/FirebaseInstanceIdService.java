// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which no registry
// serves at a version that still has it: a service told of token refreshes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Started with the INSTANCE_ID_EVENT action: the token changed. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
