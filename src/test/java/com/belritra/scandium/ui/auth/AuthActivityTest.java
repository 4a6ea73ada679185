/*
 * Pairs a device with the build token of the backend from BackendStandIn.startOnce, downloads its
 * config and tasks, and lets IntroActivity start AuthActivity. The security config asks either for
 * internal authentication on pairing or for external web authentication on each app start. start
 * does this setup, keeps the AuthActivity controller so teardown can stop it, and returns the
 * activity. The tests then reach the fragments by tag: the QR scanner and its menu, the manual
 * e-mail and password login, the external page's Native_Authentication callback, the LOADING
 * screen's trial-expired message and the about page. idleUntil idles the main looper with short
 * sleeps while the backend's answers arrive.
 */
package com.belritra.scandium.ui.auth;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.picker.PickerView;
import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.BackendStandIn;

import static com.belritra.scandium.backend.BackendTest.await;
import static com.belritra.scandium.backend.BackendTest.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AuthActivity as the launcher reaches it: a device paired with the customer's build token whose
 * config asks for internal (on pairing) or external (on each start) user authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private static final String INTERNAL = "{\"internal_default_auth\":{\"active\":true,\"frequency\":{\"type\":\"PAIRING\"}}}";
    private static final String EXTERNAL = "{\"user_authentication\":{\"active\":true,\"frequency\":{\"type\":\"APP_START\"}}}";

    private BackendStandIn backend;
    private BelritraBootstrap app;
    /**
     * Null until start runs; teardown pauses, stops and destroys the activity through it.
     */
    private ActivityController<AuthActivity> started;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOnce();
        // The app storage supplies the sync manager, sync service, device access manager and data
        // service that the tests below read and drive.
        app = ScandiumApplication.applicationComponent.provideAppStorage();
    }

    @After
    public void dropUtilComponent() {
        // Stopped, so a config answer that comes after the test doesn't reach its screens.
        if (started != null) {
            started.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    /** Pairs, syncs and starts the launcher, which must hand over to AuthActivity. */
    private AuthActivity start(String security) throws Exception {
        // Set before pairing and syncing, so the config the device downloads carries this security
        // section.
        backend.setConfig("security", security);
        AtomicReference<Object> paired = new AtomicReference<>();
        // into and await come from BackendTest; pairing is awaited before the sync starts, so the
        // sync runs with the device already paired.
        app.getSyncManager().loginWithToken(backend.getBuildToken(), into(paired));
        assertTrue(await(paired) instanceof DeviceAccess);
        AtomicReference<Object> synced = new AtomicReference<>();
        app.getSyncService().downloadConfigAndTasks(into(synced, true), true, true);
        assertEquals("success", await(synced));

        // IntroActivity must hand over to AuthActivity, and the intent it started, extras
        // included, is the one used to build AuthActivity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        started = Robolectric.buildActivity(AuthActivity.class, next).setup();
        AuthActivity activity = started.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void qrAuthShowsTheScannerItsMenuAndTheManualLogin() throws Exception {
        AuthActivity activity = start(INTERNAL);
        View root = activity.getSupportFragmentManager().findFragmentByTag("INTERNAL_QR_AUTH").getView();
        // The QR fragment's scanner container must hold a PickerView as its first child.
        assertTrue(((ViewGroup) root.findViewById(R.id.scanner_container)).getChildAt(0) instanceof PickerView);

        // The customer has about text and the build no customer token: both items show.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_about).isVisible());
        assertTrue(menu.findItem(R.id.action_change_user).isVisible());
        // Change user opens a dialog that must contain the text Change user; it is dismissed
        // before the next step.
        menu.performIdentifierAction(R.id.action_change_user, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Change user"));
        ShadowDialog.getLatestDialog().dismiss();

        findText(root, "No QR code at hand? Log in manually").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The manual-login link swaps the fragment in fragment_container for InternalAuthFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InternalAuthFragment);
    }

    @Test
    public void internalAuthRefusesAWrongPasswordAndGoesOnWithTheRightOne() throws Exception {
        backend.addUser("anna@example.com", "secret-password");
        final AuthActivity activity = start(INTERNAL);
        findText(activity.getWindow().getDecorView(), "No QR code at hand? Log in manually").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View root = activity.getSupportFragmentManager().findFragmentByTag("INTERNAL_AUTH").getView();
        // Fields are found by the hint of their TextInputLayout; with only the e-mail filled, the
        // first button must stay disabled.
        EditText password = field(root, "Password");
        field(root, "E-mail").setText("anna@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button(root).isEnabled());

        // The keyboard's Go on the password field logs in.
        password.setText("wrong-password");
        // A wrong password must make the refusal text appear in the fragment's view after the
        // backend answers.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, "The e-mail address or the code is not valid.") != null;
            }
        });

        // The device had no tasks yet: LOADING fetches them, then the overview opens once.
        password.setText("secret-password");
        shadowOf(Looper.getMainLooper()).idle();
        button(root).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("anna@example.com", app.getDeviceAccessManager().getDeviceAccess().getEmail());
        // After login the task cache must hold the two tasks loaded for this device.
        assertEquals(2, app.getDataService().getCacheManager().getTasks().size());
        // The short sleep and idle give a second start of the overview time to be queued, so a
        // count of one shows it started only once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taskOverviewsStarted(activity));
    }

    /**
     * Drains every intent the activity started and counts those naming TaskOverviewActivity; the
     * queue is consumed, so a second call starts from zero.
     */
    private static int taskOverviewsStarted(AuthActivity activity) {
        int count = 0;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TaskOverviewActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void externalAuthCompletesThroughThePagesCallback() throws Exception {
        final AuthActivity activity = start(EXTERNAL);
        View root = activity.getSupportFragmentManager().findFragmentByTag("EXTERNAL_AUTH").getView();
        WebView webView = (WebView) root.findViewById(R.id.web_view);
        // The error view is the root's second child and starts hidden.
        final View error = ((ViewGroup) root).getChildAt(1);
        assertEquals(View.GONE, error.getVisibility());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page is loaded from the auth URL with the device access token as its token query
        // parameter.
        assertEquals("http://localhost:8080/auth?token=" + app.getDeviceAccessManager().getDeviceAccess().getToken(), url);
        NativeAuthBridge page = (NativeAuthBridge) shadowOf(webView).getJavascriptInterface("Native_Authentication");

        // A token the stand-in refuses shows the error view over the reloaded page.
        page.callback("made-up-token");
        // A refused token must show the error view, reload the same URL and leave the activity
        // open.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The page's sign-in button hands over the token that the stand-in issued.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The token is taken from the first Native_Authentication.callback('...') call in the
        // page's HTML, which is fetched straight from the backend with OkHttp.
        Matcher onclick = Pattern.compile("Native_Authentication\\.callback\\('([^']+)'\\)").matcher(html);
        assertTrue(onclick.find());
        page.callback(onclick.group(1));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A valid token finishes the activity after starting exactly one TaskOverviewActivity.
        assertEquals(1, taskOverviewsStarted(activity));
    }

    @Test
    public void loadingShowsWhyTheTasksCannotBeLoaded() throws Exception {
        final AuthActivity activity = start(EXTERNAL);
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute().body().string();
        Matcher onclick = Pattern.compile("callback\\('([^']+)'\\)").matcher(html);
        assertTrue(onclick.find());
        // Set after the token is read, so the sign-in itself succeeds and only the task loading is
        // refused; LOADING must show the trial_expired string and keep the activity open.
        backend.setTrialExpired(true);

        ((NativeAuthBridge) shadowOf(webView).getJavascriptInterface("Native_Authentication")).callback(onclick.group(1));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), activity.getString(R.string.trial_expired)) != null;
            }
        });
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LOADING"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheCustomersAboutText() throws Exception {
        AuthActivity activity = start(EXTERNAL);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_about, 0);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getSupportFragmentManager().findFragmentByTag("ABOUT").getView();
        WebView about = (WebView) root.findViewById(R.id.web_view);
        assertTrue(shadowOf(about).getLastLoadData().data.contains("served by the backend stand-in"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExternalAuthFragment);
    }

    /** Runs the main looper until the condition holds, waiting for the stand-in's answers. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds, each an idle and a 10 ms sleep, so about ten seconds of sleep; a
        // last check then fails with "condition never held".
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition never held", condition.call());
    }

    /**
     * Returns the first TextView in depth-first order with exactly this text, shown or not.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The field of the input layout with this hint (the layout takes the hint from its field). */
    private static EditText field(View view, String hint) {
        // The layout's hint must equal the given text; its EditText is returned, and null comes
        // back if no layout has that hint.
        if (view instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) view).getHint()))) {
            return ((TextInputLayout) view).getEditText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first Button in depth-first order; the internal-auth test uses it as the login
     * button of the manual login fragment.
     */
    private static View button(View view) {
        if (view instanceof Button) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
