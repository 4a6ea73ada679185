/*
 * Calls Native_Storage on a TaskPage through put2, get2 and delete2, whose results come back as
 * the page's answers under the callback names given, and through the direct put, get and delete.
 * The stored value contains double quotes, so the read answer is a JSON string with escaped
 * quotes. get2 with a null key must answer through its error callback.
 */
package com.belritra.scandium.storage;

import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Native_Storage as a task's page calls it. */
@RunWith(RobolectricTestRunner.class)
public class StorageApiTest {

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void keepsValuesAndReportsAFailedCallToTheErrorCallback() throws Exception {
        TaskPage page = TaskPage.open();
        StorageApi storage = page.bridge("Native_Storage");

        storage.put2("dock", "Dock \"4\"", "stored", "storeFailed");
        // A successful put2 answers its success callback with an empty answer.
        assertEquals("", page.answer("stored"));
        storage.get2("dock", "read", "readFailed");
        assertEquals("\"Dock \\\"4\\\"\"", page.answer("read"));
        storage.delete2("dock", "deleted", "deleteFailed");
        assertEquals("", page.answer("deleted"));
        storage.get2("dock", "readAgain", "readAgainFailed");
        // After delete2, a read still goes to the success callback, with an empty answer rather
        // than an error.
        assertEquals("", page.answer("readAgain"));

        storage.put("shift", "late");
        assertEquals("late", storage.get("shift"));
        storage.delete("shift");
        // The direct get returns null once the key is deleted.
        assertNull(storage.get("shift"));

        // A page that passes no key gets its error callback.
        storage.get2(null, "readNull", "readNullFailed");
        assertEquals("", page.answer("readNullFailed"));
    }
}
