package com.belritra.scandium.ui.intro;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.picker.PickerView;
import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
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
import org.robolectric.util.ReflectionHelpers;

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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN_QR");
        assertTrue(fragment instanceof QrSigninFragment);
        View root = fragment.getView();
        ViewGroup scanner = (ViewGroup) root.findViewById(R.id.scanner_container);
        assertTrue(scanner.getChildAt(0) instanceof PickerView);
        assertNotNull(findText(root, "Scan the QR code from your activation e-mail"));
        assertNotNull(findText(root, "No QR code at hand? Log in manually"));
    }

    @Test
    public void pairedDeviceGoesOnToTheTaskOverview() {
        BelritraBootstrap bootstrap = ScandiumApplication.applicationComponent.provideAppStorage();
        bootstrap.getDataService().getAssetStore().updateConfig(
                new Gson().fromJson("{\"customer_name\":\"Acme\"}", DeviceConfig.class), "1");
        bootstrap.getDeviceAccessManager().setAccess(new DeviceAccess("user@example.com", "token", "acme",
                DeviceAccess.Group.PRODUCTION, "User", "Team", false));

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TaskOverviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualLoginOpensSignInAndBackReturnsToQr() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        findText(activity.getWindow().getDecorView(), "No QR code at hand? Log in manually").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment signIn = activity.getSupportFragmentManager().findFragmentByTag("SIGN_IN");
        assertTrue(signIn instanceof SignInFragment);
        View root = signIn.getView();
        View logIn = findButton(root);
        assertFalse(logIn.isEnabled());

        // A valid address and a password of 8 characters make the form valid.
        findHint(root, "E-mail").setText("user@example.com");
        findHint(root, "Password").setText("12345678");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logIn.isEnabled());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QrSigninFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signUpSuccessShowsTheAddressToLogInWith() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The sign-up screen reports its success with the address that was registered.
        activity.showError("user@example.com");
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getSupportFragmentManager().findFragmentByTag("SIGN_UP_COMPLETE").getView();
        assertNotNull(findText(root, "user@example.com"));
        assertNotNull(findHint(root, "Password"));
    }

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
