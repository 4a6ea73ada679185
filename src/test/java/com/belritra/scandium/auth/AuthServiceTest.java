/*
 * Checks that logout clears pairing. It stores a device access directly through the sync manager,
 * with no server call, and confirms that the device is paired. It then logs out and, once the main
 * looper has run, expects the device to be unpaired.
 */
package com.belritra.scandium.auth;

import android.os.Looper;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.backend.dto.DeviceAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @Test
    public void logoutUnpairsTheDevice() {
        BelritraBootstrap bootstrap = ScandiumApplication.applicationComponent.provideAppStorage();
        bootstrap.getSyncManager().storeAccess(new DeviceAccess("user@example.com", "token", "customer",
                DeviceAccess.Group.PRODUCTION, null, null, false), false);
        assertTrue(bootstrap.getDeviceAccessManager().isPaired());

        // The data reset that logout runs must not log out again.
        bootstrap.getSyncManager().logout();
        // Idling lets any logout work queued on the main looper finish before the unpaired check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(bootstrap.getDeviceAccessManager().isPaired());
    }
}
