// Stand-in for Firebase Instance ID (com.google.firebase.iid), which no registry serves at a
// version that still has it: there is no messaging server here, so no token is ever issued.
package com.google.firebase.iid;

import android.util.Log;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token, or null while none has been issued (here: always). */
    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {
        Log.d(TAG, "Instance id deleted");
    }
}
