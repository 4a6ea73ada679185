/*
 * Drives IntroActivity under Robolectric through the first-run screens: the QR sign-in step, the
 * manual sign-in form and its validation, the welcome screen with environment choice and sign-up,
 * the loading step, and activation links. Tests that log in talk to BackendStandIn over real HTTP,
 * so its answers arrive on other threads. The await helpers therefore run the main looper and
 * sleep in turns until a text, fragment or finishing state appears. Views are found by searching
 * the view tree depth-first for a visible text, a hint or the first Button. An after-hook clears
 * the static util component that every test's application would otherwise share.
 */
package com.belritra.scandium.ui.intro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.belritra.picker.PickerView;
import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.ui.auth.AuthActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;
import com.belritra.scandium.ui.intro.login.QrSigninFragment;
import com.belritra.scandium.ui.intro.login.SignInFragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher on a device that was never paired: the QR sign-in step, and the way to the manual
 * sign-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The util component outlives a test's application: the next test builds its own. */
    @After
    public void dropUtilComponent() {
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    @Test
    public void newDeviceShowsQrSignIn() {
        // Started as the launcher would, resumed but not yet drawn, so the instruction animation
        // still runs over the scanner.
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is taken from the package manager so the test also proves that
        // IntroActivity is the declared launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).create().start().resume().get();
        // Runs what is queued on the main looper, such as pending fragment transactions, so the QR
        // fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN_QR");
        assertTrue(fragment instanceof QrSigninFragment);
        View root = fragment.getView();
        ViewGroup scanner = (ViewGroup) root.findViewById(R.id.scanner_container);
        assertTrue(scanner.getChildAt(0) instanceof PickerView);
        assertNotNull(findText(root, "Scan the QR code from your activation e-mail"));
        assertNotNull(findText(root, "No QR code at hand? Log in manually"));
        // The camera permission has to be asked for as soon as the QR step shows its scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pairedDeviceGoesOnToTheTaskOverview() {
        // Storing a device config and a device access before the activity is built makes the
        // device count as paired.
        BelritraBootstrap bootstrap = ScandiumApplication.applicationComponent.provideAppStorage();
        bootstrap.getDataService().getAssetStore().updateConfig(
                new Gson().fromJson("{\"customer_name\":\"Acme\"}", DeviceConfig.class), "1");
        bootstrap.getDeviceAccessManager().setAccess(new DeviceAccess("user@example.com", "token", "acme",
                DeviceAccess.Group.PRODUCTION, "User", "Team", false));

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TaskOverviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The intro finishes itself once it has started the overview, so back from the overview
        // does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualLoginOpensSignInAndBackReturnsToQr() {
        // setup() runs create, start and resume and makes the activity visible.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        findText(activity.getWindow().getDecorView(), "No QR code at hand? Log in manually").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment signIn = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN");
        assertTrue(signIn instanceof SignInFragment);
        View root = signIn.getView();
        View logIn = findButton(root);
        // Both fields start empty, so the log-in button starts disabled.
        assertFalse(logIn.isEnabled());

        // An empty field or a password under 8 characters keeps the button disabled.
        findHint(root, "Password").setText("12345678");
        // The idle lets any update of the button state that the text change posted run before it
        // is checked.
        idle();
        assertFalse(logIn.isEnabled());
        findHint(root, "E-mail").setText("user@example.com");
        findHint(root, "Password").setText("1234567");
        idle();
        assertFalse(logIn.isEnabled());
        findHint(root, "Password").setText("12345678");
        idle();
        assertTrue(logIn.isEnabled());

        // Back removes the sign-in form and shows the QR step again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QrSigninFragment);
        // One entry remains: the one that put the QR step over the screen below it, which another
        // back undoes, as the welcome test shows.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void manualLoginRefusesAWrongPasswordAndGoesThroughLoadingWithTheRightOne() throws Exception {
        // startOnce returns the running backend; the user is added with a known password so both a
        // wrong and the right one can be tried.
        BackendStandIn.startOnce().addUser("user@example.com", "right-password");
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        findText(activity.getWindow().getDecorView(), "No QR code at hand? Log in manually").performClick();
        idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN").getView();

        findHint(root, "E-mail").setText("user@example.com");
        findHint(root, "Password").setText("wrong-password");
        findButton(root).performClick();
        // The refusal comes back from another thread, so await polls until the message text shows.
        assertNotNull(await(root, "The e-mail address or the code is not valid."));

        findHint(root, "Password").setText("right-password");
        findButton(root).performClick();
        assertEquals(TaskOverviewActivity.class.getName(), awaitNextActivity(activity));
        // The LOADING fragment is still present once the overview has started, which shows the
        // login went through the loading step first.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LOADING"));
    }

    @Test
    public void withoutNetworkSignInAndLoadingShowTheirMessagesAndLoadingRetries() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        backend.addUser("user@example.com", "right-password");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the retry; setting null
        // leaves the device with no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        // Calling onLoginRequested opens the sign-in form the same way the manual-login link does.
        activity.onLoginRequested();
        idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN").getView();
        findHint(root, "E-mail").setText("user@example.com");
        findHint(root, "Password").setText("right-password");

        // The backend can't be reached: the device has no network.
        backend.stop();
        // The restart in finally runs even if the assertion fails, so the remaining steps and
        // later tests still find a running backend.
        try {
            findButton(root).performClick();
            assertNotNull(await(root, "No network connection. Please check it and try again."));
        } finally {
            backend.start(0, true);
        }

        // The login itself gets through to the local stand-in; the loading step checks the network.
        findButton(root).performClick();
        // The login succeeds against the local backend even with no network, so the flow moves on
        // to LOADING, which reports the missing network and offers Retry.
        View loading = awaitFragment(activity, "LOADING").getView();
        TextView retry = await(loading, "Retry");
        assertNotNull(findText(loading, "No network connection. Please check it and try again."));
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back and the trial set to expired, the retry reaches the backend and
        // gets the trial error in place of the network one.
        backend.setTrialExpired(true);
        retry.performClick();
        assertNotNull(await(loading, "Your trial has expired."));
        // An expired trial is not offered a retry.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void backFromQrShowsWelcomeWhoseSignUpCreatesTheUserAndLogsInWithTheMailedPassword() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        backend.addUser("taken@example.com", "secret-password");
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        // The app bar is the first child of the scroll view's parent; a top of minus its full
        // scroll range means it is fully collapsed on the QR step.
        AppBarLayout appBar = (AppBarLayout) ((ViewGroup) activity.findViewById(R.id.nested_scroll).getParent()).getChildAt(0);
        assertEquals(-appBar.getTotalScrollRange(), appBar.getTop());
        activity.onBackPressed();
        // Idling for a second lets the app bar's expand animation finish before its position is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back from the first screen shows WELCOME below it, with the app bar expanded again.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof IntroWelcomeFragment);
        // A top of 0 means the app bar is fully expanded again.
        assertEquals(0, appBar.getTop());
        View welcome = shown.getView();
        findText(welcome, "Sign in").performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QrSigninFragment);
        activity.onBackPressed();
        idle();
        welcome = activity.getSupportFragmentManager().findFragmentByTag("WELCOME").getView();
        findText(welcome, "Change environment").performClick();
        idle();
        // The environment choice opens as a list dialog; clicking its first row picks Production,
        // and the welcome screen then names it.
        ListView environments = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Production", ((TextView) environments.getChildAt(0)).getText().toString());
        environments.performItemClick(environments.getChildAt(0), 0, 0);
        idle();
        assertNotNull(findText(welcome, "Environment: Production"));
        findText(welcome, "Start a free trial").performClick();
        idle();

        View root = activity.getSupportFragmentManager().findFragmentByTag("SIGN_UP").getView();
        findText(root, "By signing up you accept the terms and conditions.").performClick();
        // Tapping the terms opens them through a view intent; nextStarted skips the permission
        // requests started before it.
        assertEquals("https://accounts.example/account/terms/terms.pdf", nextStarted(activity).getDataString());
        findHint(root, "First name").setText("Ada");
        findHint(root, "Last name").setText("Lovelace");
        findHint(root, "Company").setText("Engines");
        TextView email = findHint(root, "E-mail");
        email.setText("taken@example.com");
        // The keyboard's action on the last field scrolls down to the sign-up button.
        email.onEditorAction(email.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A scroll position above 0 shows the keyboard action scrolled the form down.
        assertTrue(activity.findViewById(R.id.nested_scroll).getScrollY() > 0);
        findText(root, "Sign up").performClick();
        // The e-mail already belongs to a user, so sign-up is refused with a message that names
        // it.
        assertNotNull(await(root, "taken@example.com is already registered."));

        findHint(root, "E-mail").setText("ada@example.com");
        idle();
        findText(root, "Sign up").performClick();
        // A new e-mail gets through; the completion step names the address the password was sent
        // to.
        View complete = awaitFragment(activity, "SIGN_UP_COMPLETE").getView();
        assertNotNull(await(complete, "ada@example.com"));
        // The group captures the password up to the first whitespace in the first mail the backend
        // sent to the new address.
        Matcher mail = Pattern.compile("Your password: (\\S+)").matcher(backend.mailsTo("ada@example.com").get(0));
        assertTrue(mail.find());

        findHint(complete, "Password").setText(mail.group(1));
        findButton(complete).performClick();
        assertEquals(TaskOverviewActivity.class.getName(), awaitNextActivity(activity));
    }

    @Test
    public void activationLinkLogsIn() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        backend.addUser("user@example.com", "right-password");
        // The customer asks for its own sign-in, so the intro leaves for the auth screen.
        backend.setConfig("security", "{\"user_authentication\": {\"active\": true, \"frequency\": {\"type\": \"APP_START\"}}}");
        // The link from BackendStandIn is opened the way the system would deliver it, as an
        // ACTION_VIEW intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.activationLink("user@example.com")));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, link).setup().get();

        assertEquals(AuthActivity.class.getName(), awaitNextActivity(activity));
        // requests() records each call as method and path; the link's credentials were posted to
        // the auth endpoint.
        assertTrue(backend.requests().contains("POST /api/v1/auth"));
    }

    @Test
    public void activationLinkWithAnUnknownTokenShowsItsErrorAndAMalformedOneOpensTheQrStep() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        backend.addUser("user@example.com", "right-password");
        // The payload is the Base64 of the e-mail and a token joined by a semicolon; NO_WRAP keeps
        // the encoder from adding a line break inside the URL path.
        String payload = Base64.encodeToString("user@example.com;not-the-token".getBytes("UTF-8"), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/device_activation/" + payload));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, link).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN").getView();
        assertNotNull(await(root, "The e-mail address or the code is not valid."));
        // The refused link still fills the e-mail field from its payload, so the user can log in
        // by hand.
        assertEquals("user@example.com", findHint(root, "E-mail").getText().toString());

        // A payload that is not Base64 holds no credentials.
        Intent malformed = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/invitation/not*base64!"));
        activity = Robolectric.buildActivity(IntroActivity.class, malformed).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QrSigninFragment);
        // The count staying at 1 shows the malformed link sent no request to the backend.
        assertEquals(1, backend.requests().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the text shows, while the stand-in answers on OkHttp's threads. */
    private static TextView await(View root, String text) throws InterruptedException {
        // Gives up after 1000 rounds of at least 10 ms each, roughly ten seconds, and then returns
        // whatever findText gives, null if the text never appeared.
        for (int i = 0; i < 1000 && findText(root, text) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return findText(root, text);
    }

    private static Fragment awaitFragment(IntroActivity activity, String tag) throws InterruptedException {
        // Same polling as await, waiting for a fragment with the tag to be added.
        for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The activity the intro leaves for. */
    private static String awaitNextActivity(IntroActivity activity) throws InterruptedException {
        // Waits for the activity to finish, since the intro finishes as it leaves for the next
        // activity.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        Intent next = nextStarted(activity);
        // Returns null when nothing was started or the started intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The next activity started, past the permission requests. */
    private static Intent nextStarted(IntroActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Under Robolectric a permission request shows up as a started activity with this action,
        // so such intents are skipped to reach the real next one.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Depth-first search that returns the first view, in child order, whose whole text equals the
     * given one; null if there is none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    private static TextView findHint(View view, String hint) {
        // Views without a hint return null from getHint, hence the check before comparing;
        // matching is on the whole hint.
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.equals(((TextView) view).getHint().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first Button found depth-first; the tests rely on the screen's primary action
     * being that first button.
     */
    private static View findButton(View view) {
        if (view instanceof android.widget.Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
