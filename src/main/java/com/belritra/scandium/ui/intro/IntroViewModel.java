/*
 * Holds the state of the intro flow: a stack of Step values, each tied to a fragment class, and
 * observable fields the layout binds to for the toolbar, logo, status bar and content visibility.
 * The constructor injects its services first, then styles the header based on whether a customer
 * token and a default logo exist. handleDeepLink chooses the first steps on a fresh launch. The
 * show and open methods move between steps as screens report back, and navigateOnLaunch leaves the
 * intro through the Listener.
 */
package com.belritra.scandium.ui.intro;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.color.ColorUtils;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.logging.ScreenMetrics;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.intro.signup.SignUpCompletedFragment;
import com.belritra.scandium.ui.intro.signup.SignUpFragment;
import com.belritra.scandium.ui.intro.login.QrSigninFragment;
import com.belritra.scandium.ui.intro.login.SignInFragment;
import com.belritra.scandium.ui.navigation.BaseFragment;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;

import java.util.List;

import javax.inject.Inject;

public class IntroViewModel extends FragmentStateActivityViewModel<IntroViewModel.Step> {

    @Inject EventReporter analytics;
    @Inject AppInfo appSettings;
    @Inject BelritraBootstrap sessionManager;
    @Inject ResourceProvider resources;
    @Inject ScreenMetrics dimensions;
    @Inject AppDialogs authController;
    /**
     * Stays null unless both a customer token and a default logo exist.
     */
    public final ObservableField<Drawable> backgroundDrawable;
    /**
     * Hidden before each navigation and replacement; IntroActivity shows it again when progress
     * becomes active.
     */
    public final ObservableInt contentVisibility = new ObservableInt(View.VISIBLE);
    public final ObservableInt backgroundColor;
    public final ObservableInt toolbarHeight;
    public final ObservableInt toolbarPaddingTop;
    public final ObservableInt toolbarVisibility;
    public final ObservableInt toolbarElevation;
    public final ObservableInt logoVisibility;
    public final ObservableInt statusBarVisibility;
    public final ObservableInt titleVisibility;

    /**
     * The host activity implements this; navigateToAuth and navigateToTaskOverview end the intro.
     */
    public interface Listener extends FragmentStateActivityViewModel.NavigationHost {
        void navigateToAuth(boolean animate);
        void navigateToTaskOverview(boolean animate);
        void setAppBarExpanded(boolean pExpanded, boolean pAnimate);
        void setStatusBarColor(int color);
        void onRetryVisibilityChanged(boolean visible);
    }

    public static enum Step implements FragmentStateActivityViewModel.FragmentDescriptor {
        WELCOME(IntroWelcomeFragment.class),
        SIGN_IN_QR(QrSigninFragment.class),
        SIGN_IN(SignInFragment.class),
        SIGN_UP(SignUpFragment.class),
        SIGN_UP_COMPLETE(SignUpCompletedFragment.class),
        LOADING(IntroLoadingFragment.class)
        ;

        /**
         * getFragmentClass returns this class for each step.
         */
        private Class<? extends BaseFragment> mFragmentClass;

        private Step(Class<? extends BaseFragment> pFragmentClass) {
            mFragmentClass = pFragmentClass;
        }

        @Override
        public Class<? extends BaseFragment> getFragmentClass() {
            return mFragmentClass;
        }
    }

    private final Listener listener;

    public IntroViewModel(@NonNull UiComponent pComponent, @Nullable List<Step> pInitialSteps, @NonNull Listener pListener) {
        super(pInitialSteps, pListener);
        // Must come before any use of the injected fields, which stay null until then.
        pComponent.inject(this);
        listener = pListener;
        backgroundColor = new ObservableInt(resources.getColor(R.color.background));
        toolbarHeight = new ObservableInt((int)resources.getDimension2(R.dimen.intro_app_bar_height));
        titleVisibility = new ObservableInt(View.VISIBLE);
        statusBarVisibility = new ObservableInt(View.VISIBLE);
        toolbarVisibility = new ObservableInt(View.VISIBLE);
        // The dp value differs by API level, and dpToPx converts it to pixels for this screen.
        toolbarElevation = new ObservableInt(dimensions.dpToPx(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 28 : 3));
        // Copies the starting height once; later changes to toolbarHeight do not carry over.
        toolbarPaddingTop = new ObservableInt(toolbarHeight.get());
        backgroundDrawable = new ObservableField<>(null);
        logoVisibility = new ObservableInt(View.GONE);

        boolean hasToken = appSettings.hasCustomerToken();
        if (hasToken) {
            // With a token, the status bar takes a darkened primary_dark; without one, it uses the
            // transparent status-bar color.
            pListener.setStatusBarColor(ColorUtils.darken(resources.getColor(R.color.primary_dark)));
            Drawable logo = appSettings.getDefaultLogo();
            if (logo != null) {
                int actionBarHeight = dimensions.getActionBarHeight();
                int statusBarHeight = dimensions.getTopBarHeight();

                // With a logo, the toolbar is as tall as the status bar from Lollipop on and as
                // the action bar before that. Content is always padded by the action bar height.
                // The toolbar and status bar are hidden, and the logo is shown as the background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbarHeight.set(statusBarHeight);
                } else {
                    toolbarHeight.set(actionBarHeight);
                }
                toolbarPaddingTop.set(actionBarHeight);

                statusBarVisibility.set(View.GONE);
                toolbarVisibility.set(View.GONE);
                logoVisibility.set(View.VISIBLE);
                backgroundDrawable.set(logo);

            }
        } else {
            pListener.setStatusBarColor(resources.getColor(R.color.transparent_status_bar));
        }
    }

    public void handleDeepLink(@Nullable String url, boolean pShowForceDisconnectAlert) {
        // Runs only when no step is on the stack yet; a non-empty stack keeps the steps it already
        // has.
        if (stack.size() == 0) {

            if (pShowForceDisconnectAlert) {
                // The revoked-device dialog is shown before routing, whatever steps follow.
                authController.showDeviceRevokedDialog();
            }

            final boolean isFirstAccount = !appSettings.hasCustomerToken();
            // Without granted access, existing accounts get LOADING and first accounts get QR
            // sign-in above WELCOME, which Back returns to. With access and a fetched customer
            // name, it navigates straight on; otherwise it loads first.
            if (!isFirstAccount || !tryAcceptActivationLink(url)) {
                // Reached for every existing account, and for a first account whose link was
                // absent or unusable. An existing account never has its link tried, because the ||
                // stops at !isFirstAccount.
                if (!sessionManager.getDeviceAccessManager().isPaired()) {
                    if (!isFirstAccount) {
                        navigateTo(Step.LOADING, true);
                    } else {
                        navigateTo(Step.WELCOME, true);
                        navigateTo(Step.SIGN_IN_QR, true);
                    }
                }  else if (sessionManager.getDataService().getAssetStore().getConfig().getCustomerName() != null) {  //make sure the user has already fetched account info
                    navigateOnLaunch(false);
                } else {
                    navigateTo(Step.LOADING, true);
                }
            }
        }
    }

    public boolean tryAcceptActivationLink(String url) {
        // A null url is ignored, and so is any link once the device has access.
        if (url != null && !sessionManager.getDeviceAccessManager().isPaired()) {
            ActivationLinkParser parser = new ActivationLinkParser(url);
            if (parser.hasCredentials()) {
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putString("ARG_EMAIL", parser.getEmail());
                // Invitation links pass the token under ARG_AUTH_TOKEN_V1, and activation links
                // under ARG_AUTH_TOKEN. For example, an invitation that decodes to "a;b" gives
                // SIGN_IN ARG_EMAIL a and ARG_AUTH_TOKEN_V1 b.
                fragmentArgs.putString(parser.isInvitation() ?
                        "ARG_AUTH_TOKEN_V1" : "ARG_AUTH_TOKEN", parser.getAuthToken());
                showSignIn(fragmentArgs, true);
                // Returning true tells handleDeepLink to skip its default routing.
                return true;
            }
        }
        return false;
    }

    public void showSignInQr() {
        navigateTo(Step.SIGN_IN_QR);
    }

    public void showSignUp() {
        navigateTo(Step.SIGN_UP);
    }

    /**
     * The subtitle reaches SIGN_UP_COMPLETE under ARG_EMAIL.
     */
    public void showSignUpComplete(String pSubtitle) {
        Bundle args = new Bundle();
        args.putString("ARG_EMAIL", pSubtitle);
        navigateTo(Step.SIGN_UP_COMPLETE, args);
    }

    public void showLoading() {
        navigateTo(Step.LOADING);
    }

    public void openSignIn(boolean isFirstAccount) {
        // A first account leaves the intro at once without showing SIGN_IN; other accounts go to
        // SIGN_IN on a cleared back stack.
        if(isFirstAccount) {
            //navigate right to the activity matching the auth mode
            navigateOnLaunch(true);
            return;
        }
        showSignIn(null, true);
    }

    public void showSignIn(Bundle args, boolean clearBackStack) {
        if(clearBackStack) {
            // The same flag clears the back stack here and is also passed on to navigateTo.
            clearBackStack();
        }
        navigateTo(Step.SIGN_IN, args, clearBackStack);
    }

    private void navigateOnLaunch(boolean animate) {
        // With AuthMode NONE the task overview opens directly; any other mode goes to the auth
        // screen first.
        if (sessionManager.getSyncManager().getAuthMode() == AuthService.AuthMode.NONE) {
            listener.navigateToTaskOverview(animate);
        } else {
            listener.navigateToAuth(animate);
        }
    }

    @Override
    public void onBeforeNavigate(boolean replace, IntroViewModel.Step step) {
        super.onBeforeNavigate(replace, step);
        // Every step except WELCOME collapses the app bar, animated unless the step replaces the
        // top one.
        if (step != Step.WELCOME) {
            listener.setAppBarExpanded(false, !replace);
        }
        contentVisibility.set(View.GONE);
    }

    public void replaceStep(IntroViewModel.Step step) {
        // The new step takes the place of the top one, so the stack keeps its size and no
        // back-stack entry is added.
        navigateTo(step, null, false, false);
        // Hides the content the same way onBeforeNavigate does.
        contentVisibility.set(View.GONE);
    }

    @Override
    public void onBeforePop(IntroViewModel.Step step) {
        super.onBeforePop(step);
        // The step below the popped one is the one returned to.
        Step top = stack.get(stack.size() - 2);
        // Needs at least two entries on the stack, since get(size - 2) throws with one. Returning
        // to WELCOME reopens the app bar with animation, and returning to LOADING hides the retry
        // control.
        if (top == Step.WELCOME) {
            listener.setAppBarExpanded(true, true);
        }
        if (top == Step.LOADING) {
            listener.onRetryVisibilityChanged(false);
        }
    }


}
