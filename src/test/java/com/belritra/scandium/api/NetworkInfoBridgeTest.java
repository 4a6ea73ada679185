/*
 * Drives the Native_NetworkInfo bridge of a task page the way page script would, changing the
 * shadowed ConnectivityManager's active network between calls. Each bridge call names a key, and
 * the JSON answer is read back under that key with page.answer. tearDown calls TaskPage.forget, so
 * no page from this test is left for the next one.
 */
package com.belritra.scandium.api;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Native_NetworkInfo as a task's page calls it, while the device's network changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoBridgeTest {

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void reportsTheNetworkAndItsChangesToListeners() throws Exception {
        TaskPage page = TaskPage.open();
        NetworkInfoBridge info = page.bridge("Native_NetworkInfo");
        ConnectivityManager connectivity = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Both a success key and a failure key are passed, but only the success key is read. Its
        // value is a JSON string, which is why the expected values carry escaped quotes.
        info.getConnectionStatus("connection", "connectionFailed");
        assertEquals("\"wifi\"", page.answer("connection"));
        info.getInternetStatus("internet", "internetFailed");
        assertEquals("\"online\"", page.answer("internet"));

        // The first internet listener hears the current status at once.
        info.addListener("internetStatusChange", "internetChanged");
        assertEquals("\"online\"", page.answer("internetChanged"));

        info.addListener("connectionStatusChange", "connectionChanged");
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow alone notifies nobody; the CONNECTIVITY_ACTION broadcast is what
        // makes the listener report the switch from wifi to mobile as cellular.
        page.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("\"cellular\"", page.answer("connectionChanged"));

        // The second argument is a JSON array of the callback names to drop. After removal,
        // connectionChanged still reads cellular after the next change, which shows that no
        // further connection callbacks arrive.
        info.removeListener("connectionStatusChange", "[\"connectionChanged\"]");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("\"cellular\"", page.answer("connectionChanged"));
        // The offline internet status is read only after 1.5 s of main-looper time has passed,
        // which lets any delayed status check run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("\"offline\"", page.answer("internetChanged"));
    }
}
