/*
 * Writes two values under one key through a KeyValueStore on the Robolectric application and
 * expects the read to return the second, so a second put must replace the stored value rather than
 * keep the first.
 */
package com.belritra.scandium.services.storage2;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** put removes the old row while it holds the shared database open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyValueStoreTest {

    @Test
    public void putReplacesTheStoredValue() {
        KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication());

        store.put("key", "first");
        store.put("key", "second");

        assertEquals("second", store.get("key"));
    }
}
