/*
 * Drives TaskOverviewActivity under Robolectric against BackendStandIn. Most tests first pair the
 * device by build token and download config and tasks through the app's sync manager and sync
 * service. They then build the activity with the deferred HTTP, deferred FTP and data storage
 * services registered for binding. The main looper only runs when idle or await run it, so
 * callbacks posted by background work land inside those calls and not before. Helpers find screens
 * by fragment tag, views by contained text, and the latest shadow dialog. The static
 * UtilComponentHolder component is cleared after each test so the next test does not inherit this
 * one's device state.
 */
package com.belritra.scandium.ui.taskoverview;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.task.TaskCache;
import com.belritra.scandium.color.ColorUtils;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.RequestCallback;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.deferred.jobs.RequestJob;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.HttpRequest;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui2.UiApi;
import com.belritra.scandium.ui.task.TaskFragment;
import com.belritra.scandium.util.UtilComponentHolder;
import com.belritra.error.ErrorInfo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home of a paired device, started after pairing and syncing against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskOverviewActivityTest {

    /**
     * Obtained through startOnce in setUp; tests change its config, users and client versions
     * before pairing so the app downloads those values.
     */
    private BackendStandIn backend;
    /**
     * The application's storage component, from which tests reach the sync manager, sync service,
     * data service and device access manager.
     */
    private BelritraBootstrap app;
    private Application context;
    /**
     * Filled by start from hostServices, so a test can reach the same service object the activity
     * binds to, such as the deferred HTTP worker.
     */
    private Map<Class<?>, Service> services;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOnce();
        app = ScandiumApplication.applicationComponent.provideAppStorage();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropUtilComponent() {
        // The static component is set to null through reflection, so the next test does not see
        // the paired device and cache this test built.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    // ----- helpers -----

    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls up to 1000 times, running the main looper and sleeping about 10 ms each round, so
        // the wait is bounded near 10 seconds. Callbacks delivered on the main looper only fire
        // inside idle, so without these calls the reference would stay null.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            idle(10);
        }
        // One more pass runs anything the answering callback itself posted before the test goes
        // on.
        idle(0);
        // A value still null after the loop fails the test with "no answer" instead of returning
        // null.
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /**
     * Runs the main looper once, then for millis / 10 rounds sleeps 10 ms and runs it again, so
     * work posted from background threads in the meantime is delivered. idle(300) gives 30 rounds;
     * any millis below 10, such as 0, gives only the first pass.
     */
    public static void idle(int millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private DeviceAccess pairAndSync() throws Exception {
        return pairAndSync(backend, app);
    }

    /**
     * Both callbacks store either the result or the error in the same AtomicReference, so await
     * returns whichever arrives first.
     */
    public static DeviceAccess pairAndSync(BackendStandIn backend, BelritraBootstrap app) throws Exception {
        final AtomicReference<Object> paired = new AtomicReference<>();
        app.getSyncManager().loginWithToken(backend.getBuildToken(), new DeviceAccessService.DeviceAccessCallback() {
            @Override public void onSuccess(DeviceAccess access) { paired.set(access); }
            @Override public void onError(DeviceAccessService.DeviceAccessError error, int code) { paired.set(error); }
        });
        // If pairing answered with an error, this cast throws ClassCastException and the test ends
        // there.
        DeviceAccess access = (DeviceAccess) await(paired);
        final AtomicReference<Object> synced = new AtomicReference<>();
        app.getSyncService().downloadConfigAndTasks(new DownloadService.DownloadCallback() {
            @Override public void onSuccess() { synced.set("success"); }
            @Override public void onFailure(JobsMonitor.Reason reason) { synced.set(reason); }
        }, true, true);
        // A failure reason stored instead of "success" fails here, and JUnit's message shows the
        // reason as the actual value.
        assertEquals("success", await(synced));
        return access;
    }

    /** Android's part of the managed services: each is created, and binding hands back its binder. */
    public static Map<Class<?>, Service> hostServices(Application context) {
        Map<Class<?>, Service> services = new HashMap<>();
        for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class, DataStorageService.class}) {
            Intent intent = new Intent(context, type);
            // setupService creates the service instance. The same instance is kept in the map, and
            // its binder is returned to any bindService for that intent's component.
            Service service = Robolectric.setupService(type);
            services.put(type, service);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), service.onBind(intent));
        }
        return services;
    }

    /**
     * Services are registered before setup, so any bind made while setup drives the activity to
     * resume finds its binder. idle(300) then lets the first loads and dialogs arrive.
     */
    private ActivityController<TaskOverviewActivity> start(Intent intent) throws Exception {
        services = hostServices(context);
        ActivityController<TaskOverviewActivity> controller = Robolectric.buildActivity(TaskOverviewActivity.class, intent).setup();
        idle(300);
        return controller;
    }

    private TaskOverviewActivity startOverview() throws Exception {
        return start(null).get();
    }

    private static Menu menu(TaskOverviewActivity activity) {
        return activity.binding.toolbar.getMenu();
    }

    /** Taps a menu entry that the screen shows. */
    private static void choose(TaskOverviewActivity activity, int itemId) throws Exception {
        // Fails if the entry is hidden, so a test can't press an entry the user could not see.
        assertTrue(menu(activity).findItem(itemId).isVisible());
        menu(activity).performIdentifierAction(itemId, 0);
        idle(300);
    }

    private static Fragment screen(TaskOverviewActivity activity, String name) {
        // Screens are looked up by the tag the activity gives them, such as TASK_OVERVIEW, TASK or
        // ABOUT. The result is null while no fragment with that tag is added.
        return activity.getSupportFragmentManager().findFragmentByTag(name);
    }

    private static RecyclerView taskList(TaskOverviewActivity activity) {
        // Assumes the overview fragment's root view is a ViewGroup whose first child is the task
        // RecyclerView.
        return (RecyclerView) ((ViewGroup) screen(activity, "TASK_OVERVIEW").getView()).getChildAt(0);
    }

    private static String titleOf(View row) {
        return ((TextView) row.findViewById(R.id.task_title)).getText().toString();
    }

    /**
     * Depth-first search over the view tree in child order. It returns the first TextView whose
     * text contains the argument as a substring, or null if none does. For example, searching
     * "Completed" also matches a longer label that contains that word.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // The cast assumes the most recent dialog is an AlertDialog; the result is null if no
        // dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ----- task list -----

    @Test
    public void listsTheCustomersTasksWithIconsAndOpensOne() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        idle(500);

        RecyclerView list = taskList(activity);
        // The backend's customer has two tasks. The RecyclerView only counts rows it has laid out,
        // so this confirms that both rows are bound.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Goods receipt", titleOf(first));
        assertEquals("Scan incoming parcels", ((TextView) first.findViewById(R.id.task_description)).getText().toString());
        for (int i = 0; i < 2; i++) {
            // Each row's icon view must have a drawable loaded.
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.task_image)).getDrawable());
        }

        // Clicking a row replaces the list with a TaskFragment under the TASK tag.
        first.performClick();
        idle(300);
        assertTrue(screen(activity, "TASK") instanceof TaskFragment);
    }

    @Test
    public void leavingATaskClearsTheTitleItsPageSetAndTheTaskOpenedAgainSetsItAgain() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        // The expected status bar colour is the darkened form of that colour, computed with the
        // same ColorUtils call.
        int themed = ColorUtils.darken(Color.parseColor("#002171"));
        // Two visits check that the title is cleared on back and that a task opened again can set
        // it again.
        for (int visit = 0; visit < 2; visit++) {
            taskList(activity).getChildAt(0).performClick();
            idle(300);
            WebView page = (WebView) screen(activity, "TASK").getView().findViewById(R.id.webview);
            ((UiApi) shadowOf(page).getJavascriptInterface("Native_Ui")).setTitle("Dock 4");
            idle(0);
            assertEquals("Dock 4", activity.getSupportActionBar().getTitle().toString());
            assertEquals(themed, activity.getWindow().getStatusBarColor());

            activity.onBackPressed();
            idle(300);
            // Back clears the title to an empty string, while the status bar keeps the themed
            // colour.
            assertEquals("", activity.getSupportActionBar().getTitle().toString());
            assertEquals(themed, activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void theListLeavesTheTaskCacheWhileInTheBackgroundAndFollowsItAgainWhenBack() throws Exception {
        pairAndSync();
        TaskCache cache = app.getDataService().getCacheManager();
        // Reads the cache's private listener list to count the subscribers that exist before the
        // overview does.
        List<?> listeners = ReflectionHelpers.getField(cache, "listeners");
        int others = listeners.size();
        ActivityController<TaskOverviewActivity> controller = start(null);
        controller.pause().stop();
        // After pause and stop, the count is back to the earlier figure, which shows that the
        // overview unregistered itself.
        assertEquals(others, listeners.size());

        controller.start().resume();
        // Updating the cache to hold only task 1 after resume must reach the list, which then
        // shows one row.
        cache.update(new Task[] {cache.getTask("1")});
        idle(500);
        assertEquals(1, taskList(controller.get()).getChildCount());
    }

    @Test
    public void aSingleTaskOpensDirectly() throws Exception {
        pairAndSync();
        // The cache is reduced to task 1 before the activity is built.
        app.getDataService().getCacheManager().update(new Task[] {app.getDataService().getCacheManager().getTask("1")});
        TaskOverviewActivity activity = startOverview();
        // With a single task, the activity puts the task's fragment straight into the container
        // instead of the list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TaskFragment);
    }

    @Test
    public void anExpiredTrialDimsTheListAndSaysSo() throws Exception {
        DeviceAccess access = pairAndSync();
        // The trial flag is stored with the access before the activity starts, so it is in place
        // when the overview is built.
        access.setIsTrialExpired(true);
        app.getDeviceAccessManager().setAccess(access);

        TaskOverviewActivity activity = startOverview();
        RecyclerView list = taskList(activity);
        // A list alpha of 0.4 is expected, allowing 0.001 for float error.
        assertEquals(0.4f, list.getAlpha(), 0.001f);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Your trial has expired."));
        list.getChildAt(0).performClick();
        idle(300);
        // With the trial expired, a row click opens no task screen.
        assertNull(screen(activity, "TASK"));
    }

    // ----- menu -----

    @Test
    public void aboutShowsTheCustomersAboutPage() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        choose(activity, R.id.action_about);

        View about = screen(activity, "ABOUT").getView();
        // The about screen shows the customer's label text above a web view loaded with the
        // customer's page.
        assertNotNull(findText(about, "Warehouse"));
        WebView web = (WebView) about.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Demo Customer's tasks, served by the backend stand-in."));
        // The page's colours are encoded, as a bare '#' would end the data there.
        assertFalse(shadowOf(web).getLastLoadData().data.contains("#"));
    }

    @Test
    public void dbStatusShowsReplicationStatesAndTheWholeSyncLog() throws Exception {
        // Gives the customer a storage service config with one object type before pairing, so it
        // is part of the downloaded config.
        backend.setConfig("services", "{\"storage\": {\"user\": \"demo\", \"password\": \"demo-db-secret\", \"database\": \"demo\","
                + " \"objects\": [{\"name\": \"orders\", \"type_name\": \"order\", \"fields\": [], \"indexes\": []}]}}");
        pairAndSync();
        long now = System.currentTimeMillis();
        // Writes a sync log with two entries stamped with the current time. The screen reads this
        // file under the app's files directory and shows PULL with value 3 as "Pulled 3 changes"
        // and PUSH with value 2 as "Pushed 2 changes".
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "logs/datastorage.json"),
                "{\"entries\": [{\"timeStamp\": " + now + ", \"direction\": \"PULL\", \"event\": \"CHANGES_COMPLETED\", \"value\": \"3\"},"
                        + " {\"timeStamp\": " + now + ", \"direction\": \"PUSH\", \"event\": \"CHANGES_COMPLETED\", \"value\": \"2\"}]}",
                StandardCharsets.UTF_8);
        TaskOverviewActivity activity = startOverview();
        choose(activity, R.id.action_db_status);

        View status = screen(activity, "DB_STATUS").getView();
        assertNotNull(findText(status, "Pulled 3 changes"));
        assertNotNull(findText(status, "Pushed 2 changes"));
        assertNotNull(findText(status, "Disk usage"));
        // Both directions are stopped (no replication runs here), in the colour for that state.
        TextView state = findText(status, "STOPPED");
        // The STOPPED label must use the colour resource for that state.
        assertEquals(context.getResources().getColor(R.color.sync_state_stopped), state.getCurrentTextColor());
    }

    @Test
    public void deferredRequestsListAndDetail() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        // Queued as a task's deferred request is, with the maps the bridge's options always hold.
        HttpRequest request = new HttpRequest.Builder().setMethod("POST").setUrl("http://localhost:8080/orders")
                .setPayload("{\"order\": 7}").setFilePaths(new HashMap<String, String>()).setParams(new HashMap<>())
                .setFormData(new HashMap<>()).setHeaders(new HashMap<String, String>()).build();
        // The worker comes from the same service instance registered for binding, so the job lands
        // in the queue the status screen reads.
        DeferredWorker worker = ((DeferredHttpService) services.get(DeferredHttpService.class)).getWorker();
        // The callback ignores every outcome; the test watches the worker's stored job state
        // instead.
        worker.addJob(new RequestJob(new DeferredRequest("request-1", request), new RequestCallback() {
            @Override public void onSuccess(Response response) { }
            @Override public void onInterrupt(Request request) { }
            @Override public void onError(ErrorInfo error) { }
        }));
        // Polls up to 1000 times, about 10 ms apart, until the worker counts at least one job in
        // state COMPLETED.
        for (int i = 0; i < 1000 && worker.getCount("state = ?", new String[] {"COMPLETED"}) == 0; i++) {
            idle(10);
        }
        choose(activity, R.id.action_deferred_status);
        idle(500);

        // The request was sent at once: it shows under "Completed", which the filter leaves out at first.
        View list = screen(activity, "DEFERRED_STATUS").getView();
        // Completed jobs are filtered out when the screen opens, so the request's row is absent at
        // first.
        assertNull(findText(list, "POST http://localhost:8080/orders"));
        // The parent of the "Completed" label is the filter row, and its first child holds the
        // count, here "1".
        View completed = (View) findText(list, "Completed").getParent();
        assertEquals("1", ((TextView) ((ViewGroup) completed).getChildAt(0)).getText().toString());
        // Tapping the filter row includes completed jobs, so the request's row appears.
        completed.performClick();
        idle(500);
        TextView row = findText(list, "POST http://localhost:8080/orders");
        assertNotNull(row);
        ((View) row.getParent().getParent()).performClick();
        idle(500);

        View detail = screen(activity, "DEFERRED_DETAIL").getView();
        assertNotNull(findText(detail, "{\"order\": 7}"));
    }

    @Test
    public void logOutRemovesTheAccessAndReturnsToTheIntro() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        choose(activity, R.id.action_log_out);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "Do you want to log out?"));
        // The positive button confirms logging out.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);

        assertFalse(app.getDeviceAccessManager().isPaired());
        // The next started activity is the intro, and the overview is finishing, so back does not
        // return to it.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localDevelopmentAddsTheDevTaskUntilSwitchedOff() throws Exception {
        // Grants the permission that makes the local development menu entry visible.
        backend.setConfig("permissions", "[\"access_local_development\"]");
        pairAndSync();
        TaskOverviewActivity activity = startOverview();

        choose(activity, R.id.action_enable_local_dev);
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("192.168.1.20");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // A third row titled "Local development" is appended after the customer's two tasks.
        assertEquals(3, taskList(activity).getChildCount());
        assertEquals("Local development", titleOf(taskList(activity).getChildAt(2)));

        choose(activity, R.id.action_disable_local_dev);
        idle(500);
        // Switching local development off leaves only the two customer tasks.
        assertEquals(2, taskList(activity).getChildCount());
    }

    @Test
    public void orientationIsSwitchedAndRemembered() throws Exception {
        pairAndSync();
        TaskOverviewActivity activity = startOverview();
        // A fresh install starts in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        choose(activity, R.id.action_to_landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // A new activity instance reads back the stored landscape choice and offers the portrait
        // entry in its menu.
        TaskOverviewActivity again = startOverview();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
        assertTrue(menu(again).findItem(R.id.action_to_portrait).isVisible());
    }

    // ----- update check -----

    @Test
    public void updateDialogsFollowTheServersVersions() throws Exception {
        pairAndSync();
        // The first pair of server versions must bring the "Update available" dialog, and the
        // later pair the "Update required" one.
        backend.setClientVersions("2.0.0", "2.2.0");
        startOverview();
        idle(500);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "Update available"));

        backend.setClientVersions("3.0.0", "3.0.0");
        // A fresh activity repeats the version check against the changed versions.
        startOverview();
        idle(500);
        AlertDialog required = dialog();
        assertNotNull(findText(required.getWindow().getDecorView(), "Update required"));
        // A required update can't be skipped.
        assertEquals(View.GONE, required.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    // ----- notifications -----

    @Test
    public void syncedNotificationOnlyWhileNoActivityIsInFront() throws Exception {
        pairAndSync();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pairing and syncing with no activity in front leaves notification id 1, and tapping it
        // opens TaskOverviewActivity.
        Notification synced = shadowOf(notifications).getNotification(1);
        assertNotNull(synced);
        assertEquals("Activities updated", shadowOf(synced).getContentTitle().toString());
        assertEquals(TaskOverviewActivity.class.getName(),
                shadowOf(synced.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications.cancel(1);
        startOverview();
        // With the overview in front, another cache update must not post the notification again.
        app.getDataService().getCacheManager().update(app.getDataService().getCacheManager().getTasks().toArray(new Task[0]));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    // ----- deep links -----

    @Test
    public void linksGoOnToTheIntroUnlessPairedWhereAnInvitationSaysItIsConnected() throws Exception {
        backend.addUser("anna@example.com", "secret-password");
        // An activation link from the backend, opened while the device is not paired.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.activationLink("anna@example.com")));
        TaskOverviewActivity unpaired = start(link).get();
        Intent forwarded = shadowOf(unpaired).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), forwarded.getComponent().getClassName());
        // The intro receives the link's data unchanged, and the overview finishes.
        assertEquals(link.getData(), forwarded.getData());
        assertTrue(unpaired.isFinishing());

        pairAndSync();
        // Once the device is paired, the same link shows a dialog instead of forwarding.
        start(link);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "Device already connected"));
    }

    // ----- background services -----

    @Test
    public void managedServicesRunWhileTheOverviewIsInFrontAndStopWhenUnpaired() throws Exception {
        pairAndSync();
        ActivityController<TaskOverviewActivity> controller = start(null);
        // servicesIn drains the started-service queue, which must hold the three managed services
        // once the overview is up.
        assertEquals(3, servicesIn(true).size());

        // Without an active user the storage service pauses until its preferred restart time.
        controller.pause().stop();
        // Waits about 2.5 seconds with the looper running, so the storage service can schedule its
        // restart.
        idle(2500);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The pending alarm's saved intent names the service to restart in EXTRA_SERVICE_CLASS.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DataStorageService.class, restart.getSerializableExtra("EXTRA_SERVICE_CLASS"));

        // Drains the stops queued so far, so the next count only holds stops caused by logout.
        servicesIn(false);
        app.getSyncManager().logout();
        idle(100);
        // Logging out stops all three services.
        assertEquals(3, servicesIn(false).size());
    }

    /**
     * Pops intents from Robolectric's started or stopped queue until it is empty and collects
     * their class names. Each call consumes what it reads, and repeated starts of one service
     * collapse into one entry.
     */
    private Set<String> servicesIn(boolean started) {
        Set<String> names = new HashSet<>();
        for (Intent intent; (intent = started ? shadowOf(context).getNextStartedService() : shadowOf(context).getNextStoppedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
