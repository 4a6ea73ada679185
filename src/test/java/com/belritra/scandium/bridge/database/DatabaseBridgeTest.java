package com.belritra.scandium.bridge.database;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.datastorage.DataStorageBinder;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivityTest;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.util.UtilComponentHolder;

import com.couchbase.lite.storage.SQLiteNativeLibrary;
import com.couchbase.lite.util.NativeLibraryUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assume;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native_DB and the storage service as the app starts them, after the device paired and took the
 * customer's config. With the stand-in's config as it is (no storage objects) the service runs
 * without a database; the tests that give it storage objects open Couchbase Lite against the
 * database server stand-in, and only where its SQLite library loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DatabaseBridgeTest.Page.class)
public class DatabaseBridgeTest {

    /** The web view keeps every script the app evaluates in it. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Shared by all web views; every access synchronizes on the list itself.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            // Calling super keeps ShadowWebView's own record of the last script.
            super.evaluateJavascript(script, callback);
        }
    }

    /** The task overview after pairing, with the storage service the app started. */
    static class Device {
        final BackendStandIn backend;
        TaskOverviewActivity activity;
        ServiceController<DataStorageService> storage;

        Device(BackendStandIn backend, String services) throws Exception {
            this.backend = backend;
            if (services != null) {
                backend.setConfig("services", services);
            }
            // Cleared so an earlier test's answers can't match the same callback keys.
            synchronized (Page.scripts) {
                Page.scripts.clear();
            }
            TaskOverviewActivityTest.pairAndSync(backend, ScandiumApplication.applicationComponent.provideAppStorage());

            // The host's part: the managed services exist and hand out their binders; the storage
            // service is started with the intent the app starts it with.
            Application context = RuntimeEnvironment.getApplication();
            // Each deferred service is set up by Robolectric, and its real binder is returned to
            // any bindService call for it.
            for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class}) {
                Intent intent = new Intent(context, type);
                shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type),
                        Robolectric.setupService(type).onBind(intent));
            }
            // Created but not started; the start comes from the intent the app sends once the
            // activity is set up.
            storage = Robolectric.buildService(DataStorageService.class).create();
            // The binder wraps this service instance, so the app binds to the same object that
            // gets the start command.
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, DataStorageService.class),
                    new ComponentName(context, DataStorageService.class), new DataStorageBinder(storage.get()));
            activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
            // Setting up the activity makes the app start the storage service; deliverStorageStart
            // asserts that it did.
            deliverStorageStart();
        }

        /** Hands the service the last start intent the app sent it. */
        void deliverStorageStart() {
            Intent started = null;
            // Drains the queue of started-service intents and keeps the last one for the storage
            // service; because the queue is consumed, a later call sees only newer starts.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(DataStorageService.class.getName())) {
                    started = next;
                }
            }
            assertNotNull("storage service not started", started);
            // The start command is delivered with flags 0 and start id 1.
            storage.withIntent(started).startCommand(0, 1);
        }

        DatabaseBridge openTask() throws Exception {
            TaskOverviewViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
            // Task "1" is in the cache once pairAndSync has run.
            viewModel.openTask(ScandiumApplication.applicationComponent.provideAppStorage().getDataService().getCacheManager().getTask("1"), false);
            idleUntil(() -> activity.findViewById(R.id.webview) != null);
            DatabaseBridge db = (DatabaseBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Native_DB");
            assertNotNull(db);
            return db;
        }

        DbStatusViewModel showDbStatus() throws Exception {
            TaskOverviewViewModel viewModel = ReflectionHelpers.getField(activity, "viewModel");
            viewModel.showDbStatus();
            idle(100);
            // The most recently added fragment is the one showDbStatus opened; idle(100)
            // beforehand lets it attach.
            return ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(
                    activity.getSupportFragmentManager().getFragments().size() - 1), "viewModel");
        }
    }

    @After
    public void dropUtilComponent() {
        // Clears the static component so it doesn't carry into the next test.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    /** One storage object, items of type "item", with an index on their names. */
    static final String ITEMS = "{\"storage\": {\"user\": \"demo\", \"password\": \"demo-db-secret\", \"database\": \"demo\","
            + " \"objects\": [{\"name\": \"items\", \"type_name\": \"item\", \"fields\": [{\"name\": \"name\", \"type\": \"string\"}],"
            + " \"indexes\": [{\"name\": \"item_name\", \"fields\": [\"type\", \"name\"]}]}]}}";

    /** The device with the items database, once Couchbase Lite's SQLite library is known to load here. */
    static Device itemsDevice() throws Exception {
        // A failed assumption skips the test instead of failing it.
        Assume.assumeTrue("Couchbase Lite 1.4.1 ships its SQLite native library for Linux x86/x86_64 only,"
                        + " and no registry serves an Arm build",
                NativeLibraryUtils.loadLibrary(SQLiteNativeLibrary.JNI_SQLITE_CUSTOM_LIBRARY));
        return new Device(BackendStandIn.startOnce(), ITEMS);
    }

    @Test
    public void insertedItemsAreFoundByEqualityAndTextPageByPageAndCounted() throws Exception {
        DatabaseBridge db = itemsDevice().openTask();
        for (String name : new String[] {"Bolt M4", "Bolt M6", "Nut M4"}) {
            // Each insert is answered under its own key with the stored document, which carries
            // the type.
            db.insert("item", "{\"name\": \"" + name + "\"}", "inserted " + name, "e");
            assertEquals("item", json(answer("inserted " + name)).getString("type"));
        }

        // All queries are sent before any answer is read; answer waits for each key separately, so
        // the order in which answers arrive doesn't matter.
        db.find("item", "{\"name\": {\"$eq\": \"Nut M4\"}}", "{}", "nut", "e1");
        db.find("item", "{\"name\": {\"$text\": \"bolt\"}}", "{}", "bolts", "e2");
        // Limit 1 with skip 1 returns one of the two bolts; only the size is checked, because the
        // order is not asserted.
        db.find("item", "{\"name\": {\"$text\": \"bolt\"}}", "{\"limit\": 1, \"skip\": 1}", "second bolt", "e3");
        // "M4" matches "Bolt M4" and "Nut M4", giving a count of 2, answered as a bare number.
        db.count("item", "{\"name\": {\"$text\": \"M4\"}}", "m4", "e4");
        db.find("item", "{\"name\": {\"$text\": \"Bolt (\"}}", "{}", "typed on", "e5");
        // weight has no index, so the answer goes to the "no index" error key.
        db.find("item", "{\"weight\": {\"$eq\": 3}}", "{}", "weight", "no index");
        assertEquals(Arrays.asList("Nut M4"), names(answer("nut")));
        assertEquals(Arrays.asList("Bolt M4", "Bolt M6"), names(answer("bolts")));
        assertEquals(1, names(answer("second bolt")).size());
        assertEquals("2", answer("m4"));
        // The text is matched as written, brackets included.
        assertTrue(names(answer("typed on")).isEmpty());
        assertTrue(answer("no index"), answer("no index").contains("Please create index for: [weight]"));

        // A list of names is indexed under each name, after the type.
        db.insert("item", "{\"name\": [\"Washer\", \"Spacer\"]}", "inserted list", "e6");
        answer("inserted list");
        db.count("item", "{\"name\": {\"$eq\": \"Spacer\"}}", "spacer", "e7");
        assertEquals("1", answer("spacer"));
    }

    @Test
    public void aTypeThatALaterConfigAddsCanBeCounted() throws Exception {
        Device device = itemsDevice();
        // The replacement closes the items object and appends a "boxes" object of type "box", with
        // no fields or indexes, before the objects list closes.
        device.backend.setConfig("services", ITEMS.replace("]}]}}", "]}, {\"name\": \"boxes\", \"type_name\": \"box\", \"fields\": [], \"indexes\": []}]}}"));
        TaskOverviewActivityTest.pairAndSync(device.backend, ScandiumApplication.applicationComponent.provideAppStorage());
        // The new config makes the app start the storage service again, and that start is
        // delivered.
        device.deliverStorageStart();
        // An unknown type would answer on "no index"; the test waits only for "boxes".
        device.openTask().count("box", "{}", "boxes", "no index");
        assertEquals("0", answer("boxes"));
    }

    @Test
    public void updateReplacesTopLevelKeysKeepsNestedValuesWholeAndDeleteRemovesWhileUnknownIdsAreRefused() throws Exception {
        DatabaseBridge db = itemsDevice().openTask();
        // Nested object and array values test how update treats them.
        db.insert("item", "{\"name\": \"Bolt\", \"stock\": {\"bin\": \"A1\", \"qty\": 3}, \"sizes\": [4, 6]}", "inserted", "e");
        String id = json(answer("inserted")).getString("_id");

        // stock is replaced as a whole, so qty disappears; name and sizes stay untouched.
        db.update("item", id, "{\"stock\": {\"bin\": \"B2\", \"lots\": [{\"no\": 7}]}}", "updated", "e1");
        answer("updated");
        db.find("item", "{\"_id\": {\"$eq\": \"" + id + "\"}}", "{\"limit\": 1}", "found", "e2");
        JSONObject found = json(answer("found")).getJSONArray("docs").getJSONObject(0);
        assertEquals("Bolt", found.getString("name"));
        assertEquals("[4,6]", found.getJSONArray("sizes").toString());
        assertEquals("{\"bin\":\"B2\",\"lots\":[{\"no\":7}]}", found.getJSONObject("stock").toString());

        // An unknown id goes to the error key instead of "updated unknown".
        db.update("item", "no-such-id", "{\"name\": \"Nut\"}", "updated unknown", "unknown update");
        db.deleteById(id, "deleted", "e3");
        answer("deleted");
        db.deleteById("no-such-id", "deleted unknown", "unknown delete");
        db.count("item", "{}", "left", "e4");
        // The error answers are read after the count; each key is awaited on its own.
        assertTrue(answer("unknown update"), answer("unknown update").contains("Object doesn't exist"));
        assertTrue(answer("unknown delete"), answer("unknown delete").contains("Object doesn't exist"));
        assertEquals("0", answer("left"));
    }

    @Test
    public void anAttachmentIsAddedFromAFileAndAMissingFileIsRefused() throws Exception {
        DatabaseBridge db = itemsDevice().openTask();
        db.insert("item", "{\"name\": \"Bolt\"}", "inserted", "e");
        String id = json(answer("inserted")).getString("_id");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bolt.jpg");
        FileUtils.writeStringToFile(photo, "a photo of a bolt", "UTF-8");

        // The first URL names an existing file; the ".gone" one names none.
        db.setAttachment("item", id, "file://" + photo.getPath(), "image/jpeg", "attached", "e1");
        db.setAttachment("item", id, "file://" + photo.getPath() + ".gone", "image/jpeg", "attached gone", "missing file");
        // The answer is a list of attachments; the url points to a readable copy with the same
        // content.
        JSONObject attachment = new JSONArray(answer("attached")).getJSONObject(0);
        assertEquals("bolt.jpg", attachment.getString("name"));
        assertEquals("image/jpeg", attachment.getString("type"));
        assertEquals("a photo of a bolt", FileUtils.readFileToString(new File(attachment.getString("url").substring("file://".length())), "UTF-8"));
        assertTrue(answer("missing file"), answer("missing file").contains("The file doesn't exist"));
    }

    @Test
    public void changesArePushedAndPulledWithStateEventsUntilTheyAreTurnedOff() throws Exception {
        Device device = itemsDevice();
        DatabaseBridge db = device.openTask();
        // Registers the callback keys for progress and state events.
        db.onSyncEvent("progress", "state");
        // "note" is not among the config's object types.
        db.insert("note", "{\"text\": \"Dock 4 closed\"}", "inserted note", "e0");
        String note = json(answer("inserted note")).getString("_id");
        db.insert("item", "{\"name\": \"Bolt\"}", "inserted", "e");
        String id = json(answer("inserted")).getString("_id");
        idleUntil(() -> device.backend.syncGateway.document("demo", id) != null);
        // A type the config doesn't name stays on the device.
        assertNull(device.backend.syncGateway.document("demo", note));
        assertTrue(device.backend.syncGateway.document("demo", id).contains("\"name\":\"Bolt\""));

        // A document put straight on the gateway arrives by pull; awaitCount polls until it is
        // counted.
        device.backend.syncGateway.putDocument("demo", "{\"_id\": \"nut-1\", \"type\": \"item\", \"name\": \"Nut\"}");
        awaitCount(db, "{\"name\": {\"$eq\": \"Nut\"}}", "1");
        // State events arrive as scripts carrying newState and direction.
        assertNotNull(script("\"newState\":\"IDLE\",\"direction\":\"PULL\""));
        assertNotNull(script("\"newState\":\"IDLE\",\"direction\":\"PUSH\""));
        assertNotNull(script("callbacks['progress']"));
        db.getSyncState("PUSH", "push state");
        assertEquals("{\"state\":\"IDLE\",\"direction\":\"PUSH\"}", answer("push state"));

        db.offSyncEvent("progress", "state");
        // Counts the state scripts so far; after another push and 500 ms more of idling, no new
        // ones may appear.
        int events = scripts("callbacks['state']");
        db.insert("item", "{\"name\": \"Washer\"}", "inserted washer", "e2");
        String washer = json(answer("inserted washer")).getString("_id");
        idleUntil(() -> device.backend.syncGateway.document("demo", washer) != null);
        idle(500);
        assertEquals(events, scripts("callbacks['state']"));
    }

    @Test
    public void aPurgeRequestFromTheServerRemovesTheDocumentOnTheNextMaintenance() throws Exception {
        Device device = itemsDevice();
        DatabaseBridge db = device.openTask();
        db.insert("item", "{\"name\": \"Bolt\"}", "inserted", "e");
        String id = json(answer("inserted")).getString("_id");

        // The server asks for the purge; a changed config makes the storage service run its
        // maintenance again.
        device.backend.syncGateway.addRequest("demo", "{\"ts\": 5, \"request\": \"PURGE\", \"payload\": {\"ids\": [\"" + id + "\"]}}");
        // Renaming the index changes the config, which is what makes maintenance run again.
        device.backend.setConfig("services", ITEMS.replace("\"item_name\"", "\"item_by_name\""));
        TaskOverviewActivityTest.pairAndSync(device.backend, ScandiumApplication.applicationComponent.provideAppStorage());
        device.deliverStorageStart();
        awaitCount(db, "{}", "0");
    }

    @Test
    public void dbStatusShowsTheLiveStatesAndLogsWhatWasPushed() throws Exception {
        Device device = itemsDevice();
        DatabaseBridge db = device.openTask();
        db.insert("item", "{\"name\": \"Bolt\"}", "inserted", "e");
        answer("inserted");
        DbStatusViewModel status = device.showDbStatus();

        // changesText carries the push log that the storage service writes.
        idleUntil(() -> String.valueOf(status.changesText.get()).contains("Pushed 1 changes"));
        // The worker tells the storage service, which logs the push, before it tells this screen.
        idle(100);
        assertEquals("IDLE", status.stateText.get());
        assertEquals("IDLE", status.pullStateText.get());
    }

    @Test
    public void refusesBadInputBeforeTheDatabase() throws Exception {
        // Without storage objects there is no database, yet input errors are still answered.
        DatabaseBridge db = new Device(BackendStandIn.startOnce(), null).openTask();
        db.find("item", "{\"name\": ", "{}", "found", "e1");
        // A plain value where an operator object belongs is also "Query is corrupted".
        db.count("item", "{\"name\": \"Bolt\"}", "counted", "e2");
        db.insert("item", "[1", "inserted", "e3");
        db.update("item", "some-id", "not json", "updated", "e4");
        db.insert("", "{\"name\": \"Bolt\"}", "inserted", "e5");
        db.getSyncState("PULL", "state");
        // Error answers are JSON strings, so they keep their quotes.
        assertEquals("\"Query is corrupted\"", answer("e1"));
        assertEquals("\"Query is corrupted\"", answer("e2"));
        assertEquals("\"Couldn't process because object is corrupted\"", answer("e3"));
        assertEquals("\"Couldn't process because object is corrupted\"", answer("e4"));
        assertEquals("\"Couldn't insert document. Type mismatch.\"", answer("e5"));
        // Without a database the pull state is STOPPED.
        assertEquals("{\"state\":\"STOPPED\",\"direction\":\"PULL\"}", answer("state"));
    }

    @Test
    public void showsASyncErrorWhenExternalStorageCantBeRead() throws Exception {
        Device device = new Device(BackendStandIn.startOnce(), null);
        DbStatusViewModel status = device.showDbStatus();
        // Without the storage permission the log folder can't be listed.
        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "BelritraFlow"), "", "UTF-8");

        // What the storage service's worker reports when a replication fails.
        device.storage.get().onError(new IOException("Connection refused"), "PUSH");
        idle(100);
        assertTrue(status.changesText.get(), status.changesText.get().endsWith("Push failed (Connection refused)\n"));
        // The error is also logged as JSON under files/logs.
        assertTrue(FileUtils.readFileToString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/datastorage.json"), "UTF-8")
                .contains("\"event\":\"ERROR_NETWORK_GENERAL\""));
    }

    /** The value the app handed to the page's callback under this key. */
    static String answer(String key) throws InterruptedException {
        // The callback script wraps the value as cb(<value>)}); the answer is the text between
        // this marker and the last ")})".
        String marker = "callbacks['" + key + "'];cb == undefined ? null : cb(";
        idleUntil(() -> script(marker) != null);
        String script = script(marker);
        // A count of 2 comes back as "2"; error strings keep their quotes.
        return script.substring(script.indexOf(marker) + marker.length(), script.lastIndexOf(")})"));
    }

    /** Counts the items that match the query until the count is the expected one. */
    static void awaitCount(DatabaseBridge db, String query, String expected) throws InterruptedException {
        String answer = null;
        // Up to 100 counts, 100 ms apart, each under a fresh key "count i" so an earlier count's
        // script can't be read; the query always targets type "item".
        for (int i = 0; i < 100 && !expected.equals(answer); i++) {
            db.count("item", query, "count " + i, "count error " + i);
            answer = answer("count " + i);
            idle(100);
        }
        assertEquals(expected, answer);
    }

    /**
     * Counts all recorded scripts that contain the marker.
     */
    static int scripts(String marker) {
        int count = 0;
        synchronized (Page.scripts) {
            for (String script : Page.scripts) {
                count += script.contains(marker) ? 1 : 0;
            }
        }
        return count;
    }

    static JSONObject json(String answer) throws Exception {
        return new JSONObject(answer);
    }

    /** The names of the documents in a find's answer. */
    static List<String> names(String answer) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray docs = json(answer).getJSONArray("docs");
        for (int i = 0; i < docs.length(); i++) {
            names.add(docs.getJSONObject(i).getString("name"));
        }
        // Sorted because the order of found documents is not asserted.
        Collections.sort(names);
        return names;
    }

    static String script(String marker) {
        synchronized (Page.scripts) {
            // Searches newest first, so a repeated key yields its latest script.
            for (int i = Page.scripts.size() - 1; i >= 0; i--) {
                if (Page.scripts.get(i).contains(marker)) {
                    return Page.scripts.get(i);
                }
            }
        }
        return null;
    }

    static void idle(int millis) throws InterruptedException {
        // millis / 10 rounds of idling plus a 10 ms sleep; idle(100) is 10 rounds.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds, about 20 seconds, to give replication time to finish.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
