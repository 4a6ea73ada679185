/*
 * Runs the app's backend calls, including pairing, the login variants, trial signup, token
 * verification, config and task downloads, icons, version flags, push registration and log
 * streaming, against the local server from BackendStandIn. The tests also steer that server, for
 * example by adding users, expiring the trial, revoking tokens and setting client versions. They
 * query it for the requests, mails, push ids and log lines it has received. The static into
 * helpers turn each callback into a value in an AtomicReference, and await runs the main looper
 * until that value appears. Most tests begin by pairing with the build token.
 */
package com.belritra.scandium.backend;

import android.graphics.Bitmap;
import android.os.Looper;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.util.UtilComponentHolder;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.push.PushManager;
import com.belritra.scandium.backend.task.TaskIconLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's calls to its backend, started as the app starts them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private BackendStandIn backend;
    private BelritraBootstrap app;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOnce();
        // The bootstrap comes from the static application component, the same object the
        // application holds.
        app = ScandiumApplication.applicationComponent.provideAppStorage();
    }

    /** The process-wide component holds the device's state: each test is a new process. */
    @After
    public void dropUtilComponent() {
        // Nulling the static field leaves no component from this test for the next one to pick up.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    /** Waits for a callback from OkHttp's threads while the main looper runs. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls up to 1000 times at 10 ms each, about ten seconds, and idles the main looper every
        // round so that any callback posted to it runs.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the value appears lets main-looper work queued around the callback
        // finish before the caller checks the app's state.
        shadowOf(Looper.getMainLooper()).idle();
        // On timeout the helper fails with "no answer" instead of returning null.
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /**
     * Stores the DeviceAccess on success or the error enum on failure, so callers compare the
     * result against either type.
     */
    public static DeviceAccessService.DeviceAccessCallback into(final AtomicReference<Object> result) {
        return new DeviceAccessService.DeviceAccessCallback() {
            @Override
            public void onSuccess(DeviceAccess deviceAccess) {
                result.set(deviceAccess);
            }

            @Override
            public void onError(DeviceAccessService.DeviceAccessError error, int errorCode) {
                // errorCode is dropped; only the enum reaches the test.
                result.set(error);
            }
        };
    }

    /**
     * Download callbacks store the string success, or the JobsMonitor.Reason given on failure.
     */
    public static DownloadService.DownloadCallback into(final AtomicReference<Object> result, final boolean unused) {
        return new DownloadService.DownloadCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(JobsMonitor.Reason reason) {
                result.set(reason);
            }
        };
    }

    /**
     * Logs in with the build token the server hands out and returns the access the callback
     * delivered.
     */
    private DeviceAccess pair() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncManager().loginWithToken(backend.getBuildToken(), into(result));
        return (DeviceAccess) await(result);
    }

    private Object sync() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The result is either the string success or a JobsMonitor.Reason, and tests compare it
        // with each.
        app.getSyncService().downloadConfigAndTasks(into(result, true), true, true);
        return await(result);
    }

    @Test
    public void pairsWithTheCustomerBuildTokenOnly() throws Exception {
        AtomicReference<Object> refused = new AtomicReference<>();
        app.getSyncManager().loginWithToken("not-the-build-token", into(refused));
        // Any token other than the server's build token is refused with INVALID before the pairing
        // below.
        assertEquals(DeviceAccessService.DeviceAccessError.INVALID, await(refused));

        DeviceAccess access = pair();
        assertEquals("demo-customer", access.getCustomer());
        assertEquals(DeviceAccess.Group.PRODUCTION, access.getGroup());
        // The token given to the callback is the same one the DeviceAccessManager now holds.
        assertEquals(access.getToken(), app.getDeviceAccessManager().getDeviceAccess().getToken());
    }

    @Test
    public void logsInWithPasswordAndRefusesAWrongOne() throws Exception {
        backend.addUser("anna@example.com", "secret-password");
        AtomicReference<Object> wrong = new AtomicReference<>();
        app.getSyncManager().loginWithPassword("anna@example.com", "wrong-password", into(wrong));
        assertEquals(DeviceAccessService.DeviceAccessError.INVALID, await(wrong));

        AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncManager().loginWithPassword("anna@example.com", "secret-password", into(result));
        assertEquals("anna@example.com", ((DeviceAccess) await(result)).getEmail());
        assertTrue(app.getDeviceAccessManager().isPaired());
    }

    @Test
    public void logsInWithTheUsersTokenOnBothApiVersions() throws Exception {
        // addUser returns the user's token, which is used here in place of a password for the
        // credential login and the legacy login.
        String token = backend.addUser("ben@example.com", "secret-password");
        AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncManager().loginWithCredentials("ben@example.com", token, into(result));
        assertEquals("ben@example.com", ((DeviceAccess) await(result)).getEmail());

        // Logging out between logins means each login starts from an unpaired device.
        app.getSyncManager().logout();
        AtomicReference<Object> legacy = new AtomicReference<>();
        app.getSyncManager().loginWithLegacyToken("ben@example.com", token, into(legacy));
        assertEquals("ben@example.com", ((DeviceAccess) await(legacy)).getEmail());
        // The server's request log shows that the legacy login went to the v1 auth endpoint.
        assertTrue(backend.requests().contains("POST /api/v1/auth"));

        // A device paired by its build token sends the legacy login too.
        app.getSyncManager().logout();
        pair();
        AtomicReference<Object> paired = new AtomicReference<>();
        app.getSyncManager().loginWithLegacyToken("ben@example.com", token, into(paired));
        assertEquals("ben@example.com", ((DeviceAccess) await(paired)).getEmail());
    }

    @Test
    public void signsUpForATrialOncePerEmail() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        DeviceAccessService.SignupCallback callback = new DeviceAccessService.SignupCallback() {
            @Override
            public void onSuccess() {
                result.set("accepted");
            }

            @Override
            public void onError(DeviceAccessService.SignupError error, int errorCode) {
                result.set(error);
            }
        };
        // A successful signup delivers no DeviceAccess. The account's password arrives only by
        // mail, which is why the login that follows reads it from there.
        app.getSyncManager().registerDevice("Cora", "Diaz", "Diaz Logistics", "DE", "cora@example.com", callback);
        assertEquals("accepted", await(result));

        // The mailed password logs the new user in.
        Matcher password = Pattern.compile("password: (\\S+)").matcher(backend.mailsTo("cora@example.com").get(0));
        // The password is the first run of non-space characters after "password: " in the first
        // mail that the server sent to that address.
        assertTrue(password.find());
        AtomicReference<Object> login = new AtomicReference<>();
        app.getSyncManager().loginWithPassword("cora@example.com", password.group(1), into(login));
        assertEquals("cora@example.com", ((DeviceAccess) await(login)).getEmail());

        // The shared result is cleared so that await waits for the second signup's answer instead
        // of returning the first one.
        result.set(null);
        app.getSyncManager().registerDevice("Cora", "Diaz", "Diaz Logistics", "DE", "cora@example.com", callback);
        // A second signup with the same email is refused with EMAIL_CONFLICT.
        assertEquals(DeviceAccessService.SignupError.EMAIL_CONFLICT, await(result));
    }

    @Test
    public void verifiesTheTokenThatTheSignInPageIssues() throws Exception {
        DeviceAccess access = pair();
        // The sign-in page is fetched directly with OkHttp, with the paired access token passed as
        // a query parameter.
        String page = new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:8080/auth?token=" + access.getToken()).build()).execute().body().string();
        // The page embeds the issued token as callback('...'); the capture group takes the text
        // between the quotes.
        Matcher issued = Pattern.compile("callback\\('([^']+)'\\)").matcher(page);
        assertTrue(issued.find());

        assertEquals("verified", verify(issued.group(1)));
        // A made-up token must be refused, which shows that the result depends on the token.
        assertEquals("refused", verify("made-up-token"));
    }

    private Object verify(String token) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncManager().verifyThirdPartyToken(token, new AuthService.AuthCallback() {
            @Override
            public void onSuccess() {
                result.set("verified");
            }

            @Override
            public void onError() {
                result.set("refused");
            }
        });
        return await(result);
    }

    @Test
    public void downloadsConfigAssetsSdkAndTasks() throws Exception {
        pair();
        // Sync succeeds after pairing; the checks then read the config, the logo, the two tasks in
        // order and sdk.js from their stores.
        assertEquals("success", sync());

        assertEquals("Demo Customer", app.getDataService().getAssetStore().getConfig().getCustomerName());
        assertTrue(new File(app.getDataService().getAssetStore().getDir(), "logo.png").isFile());
        List<Task> tasks = app.getDataService().getCacheManager().getTasks();
        assertEquals(2, tasks.size());
        assertEquals("Goods receipt", tasks.get(0).getName());
        assertTrue(new File(app.getDataService().getDbStore().getDir(), "sdk.js").isFile());

        // A second sync is answered from the ETags.
        assertEquals("success", sync());
        // After the sync answered from the ETags, the cached tasks are still present.
        assertEquals("Goods receipt", app.getDataService().getCacheManager().getTasks().get(0).getName());
    }

    @Test
    public void downloadsATasksFilesAndIcon() throws Exception {
        pair();
        assertEquals("success", sync());
        Task task = app.getDataService().getCacheManager().getTask("1");
        // Deleting the task's directory below removes what hasAssets checks, so the later true
        // result comes from downloadTask fetching the files again.
        assertTrue(app.getDataService().getCacheManager().hasAssets(task));

        // Files that went missing are fetched again, as a task's screen asks for them.
        org.apache.commons.io.FileUtils.deleteDirectory(app.getDataService().getCacheManager().getTaskDir(task));
        AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncService().downloadTask(task, into(result, true));
        assertEquals("success", await(result));
        assertTrue(app.getDataService().getCacheManager().hasAssets(app.getDataService().getCacheManager().getTask("1")));

        // The sync asks for the icon on its own, without waiting for it.
        for (int i = 0; i < 500 && app.getDataService().getCacheManager().loadIcon(task) == null; i++) {
            // Polls up to 500 times at 10 ms and re-reads the task from the cache each round, so
            // an updated record is picked up.
            Thread.sleep(10);
            task = app.getDataService().getCacheManager().getTask("1");
        }
        assertNotNull(app.getDataService().getCacheManager().loadIcon(task));
    }

    @Test
    public void aTaskWhoseFilesAreInstalledReportsSuccessWithoutADownload() throws Exception {
        pair();
        assertEquals("success", sync());
        Task task = app.getDataService().getCacheManager().getTask("1");
        // This is the request line the server logs for task 1's files at the task's current
        // version; counting it before and after shows whether downloadTask went to the network.
        String fetch = "GET /api/v2/activity/1/" + task.getVersion();
        int fetches = java.util.Collections.frequency(backend.requests(), fetch);

        // As a task's screen asks while the sync after sign-in has just installed the files.
        AtomicReference<Object> result = new AtomicReference<>();
        app.getSyncService().downloadTask(task, into(result, true));
        assertEquals("success", await(result));
        // Equal counts mean the installed files were accepted without a new fetch.
        assertEquals(fetches, java.util.Collections.frequency(backend.requests(), fetch));
    }

    @Test
    public void fetchesAnIconAgainAfterAFailedFetch() throws Exception {
        pair();
        sync();
        // A task built by hand rather than taken from the cache.
        Task withoutIcon = new Task("2", "Inventory", "", "1", true, null, null, null, null);
        // While the trial is expired the icon request yields none. Once the flag is cleared, the
        // same task must produce a Bitmap, so the earlier failure is not remembered.
        backend.setTrialExpired(true);
        assertEquals("none", icon(withoutIcon));
        backend.setTrialExpired(false);
        assertTrue(icon(withoutIcon) instanceof Bitmap);
    }

    private Object icon(Task task) throws Exception {
        final AtomicReference<Object> icon = new AtomicReference<>();
        app.getSyncService().requestTask(task, 300, new TaskIconLoader.IconLoadCallback() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                // A null bitmap is folded into none, so both no-icon paths compare equal.
                icon.set(bitmap == null ? "none" : bitmap);
            }

            @Override
            public void onNoIcon() {
                icon.set("none");
            }
        });
        return await(icon);
    }

    @Test
    public void anExpiredTrialOrARevokedTokenStopsTheSync() throws Exception {
        DeviceAccess access = pair();
        backend.setTrialExpired(true);
        // An expired trial stops the sync with EXPIRED; once that is cleared, a revoked token
        // gives UNAUTHORIZED instead.
        assertEquals(JobsMonitor.Reason.EXPIRED, sync());

        backend.setTrialExpired(false);
        backend.revokeToken(access.getToken());
        assertEquals(JobsMonitor.Reason.UNAUTHORIZED, sync());
    }

    @Test
    public void updateFlagsFollowTheServersVersions() throws Exception {
        pair();
        // With no versions set on the server, 2.1.16 gets no flags. Traced: 2.1.16 lies between
        // 2.0.0 and 2.2.0 and gets UPDATE_RECOMMENDED alone, and it lies below 3.0.0 and gets
        // UPDATE_REQUIRED among its flags.
        assertTrue(versionFlags().isEmpty());
        backend.setClientVersions("2.0.0", "2.2.0");
        assertEquals("[UPDATE_RECOMMENDED]", versionFlags().toString());
        backend.setClientVersions("3.0.0", "3.0.0");
        assertTrue(versionFlags().contains("UPDATE_REQUIRED"));
    }

    private List<String> versionFlags() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The flags are read back from the file store under the same version string that was sent
        // with the request.
        app.getSyncService().downloadVersionInfo("2.1.16", into(result, true));
        assertEquals("success", await(result));
        return app.getDataService().getFileStore().getVersionInfo("2.1.16").flags;
    }

    @Test
    public void registersThePushIdOfThisDevice() throws Exception {
        DeviceAccess access = pair();
        final AtomicReference<Object> result = new AtomicReference<>();
        // The PushManager is built here directly from the application context, the backend URL and
        // the paired access, rather than taken from the app.
        new PushManager(ScandiumApplication.applicationComponent.provideApplicationContext(), "http://localhost:8080", access)
                .register("push-id-1", new PushManager.PushRegisterCallback() {
                    @Override
                    public void onRegistered() {
                        result.set("registered");
                    }

                    @Override
                    public void onRegisterFailed() {
                        result.set("failed");
                    }
                });
        assertEquals("registered", await(result));
        // The server records the push id against the access token that registered it.
        assertEquals("push-id-1", backend.pushIdOf(access.getToken()));
    }

    @Test
    public void sendsActivityLogLinesOverTheWebSocket() throws Exception {
        DeviceAccess access = pair();
        // The test instance is passed to accept here and to reject at the end, which brackets the
        // log push.
        app.getGlobalLogger().accept(this);
        app.getGlobalLogger().pushLog("INFO", "Task opened");
        AtomicReference<Object> received = new AtomicReference<>();
        // Polls up to 500 times at 10 ms over the lines the server received for this token, since
        // the line reaches the server asynchronously over the WebSocket.
        for (int i = 0; i < 500 && received.get() == null; i++) {
            for (String line : backend.logLinesOf(access.getToken())) {
                if (line.contains("Task opened")) {
                    received.set(line);
                }
            }
            Thread.sleep(10);
        }
        app.getGlobalLogger().reject(this);
        assertNotNull(received.get());
    }
}
