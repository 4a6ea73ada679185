/*
 * Hosts the steps of the intro flow and connects them to IntroViewModel. The base activity obtains
 * the view model through createViewModel, which also inflates the layout. Callbacks from the step
 * screens are forwarded to the view model's navigation methods. A deep link in the launching
 * intent is routed in onCreate, while a link in a later intent is only tried as an activation
 * link. Leaving the intro starts the next activity and finishes this one, with or without a
 * transition.
 */
package com.belritra.scandium.ui.intro;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.ActivityIntroBinding;
import com.belritra.scandium.ui.auth.AuthActivity;
import com.belritra.scandium.ui.common.KeyboardPaddingListener;
import com.belritra.scandium.ui.intro.signup.SignUpPresenter;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;
import com.belritra.scandium.ui.navigation.FragmentStateActivity;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;

import java.util.List;

public class IntroActivity extends FragmentStateActivity implements BasePairingViewModel.PairingListener, QrLoginViewModel.QrLoginListener, IntroViewModel.Listener, SignUpPresenter.SignUpHost, IntroLoadingViewModel.LoadingListener, IntroWelcomeViewModel.WelcomeListener {

    /**
     * Only initViewModel assigns this field; the other methods here read it.
     */
    private ActivityIntroBinding binding;
    /**
     * Created on the first resume, then detached and reattached around later pauses.
     */
    private KeyboardPaddingListener keyboardPaddingListener = null;

    @Override
    protected FragmentStateActivityViewModel createViewModel(List initialSteps) {
        return initViewModel(initialSteps);
    }

    @Override
    protected void onCreate(Bundle pSavedInstance) {
        // The lines below need binding, which only initViewModel assigns, so createViewModel must
        // have run by the time super.onCreate returns.
        super.onCreate(pSavedInstance);
        //Don't show the app name on the toolbar
        binding.toolbar.setTitle("");
        setSupportActionBar(binding.toolbar);

        //If we're opening the app from a url, handle it after activity init
        Uri uri = getIntent().getData();
        // A launch without data passes a null url, and handleDeepLink still routes the default
        // steps for it.
        String url = (uri == null) ? null : uri.getPath();
        ((IntroViewModel)viewModel).handleDeepLink(url, getIntent().hasExtra("EXTRA_FORCE_DISCONNECT"));

    }

    protected IntroViewModel initViewModel(List initialSteps) {
        IntroViewModel intro = new IntroViewModel(getComponent(), initialSteps, this);
        // The content view is set here, so the layout exists as soon as the view model does.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro);
        binding.setIntro(intro);
        return intro;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setStatusBarColor(ContextCompat.getColor(this, R.color.background));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyboardPaddingListener != null) {
            keyboardPaddingListener.detachListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keyboardPaddingListener == null) {
            // On the first resume the listener is built against the root layout; later resumes
            // reattach the one detached in onPause.
            keyboardPaddingListener = new KeyboardPaddingListener(this, binding.rootLayout);
        } else {
            keyboardPaddingListener.attachListener();
        }
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);

        //If we're opening the app from a url, handle it now that the app is already open
        Uri uri = pIntent.getData();
        // Unlike onCreate, a new intent only tries the activation link and ignores the
        // force-disconnect extra. An intent without data does nothing.
        if (uri != null) {
            ((IntroViewModel)viewModel).tryAcceptActivationLink(uri.getPath());
        }
    }

    @Override
    public void onSignIn() {
        ((IntroViewModel)viewModel).showSignInQr();
    }

    @Override
    public void onScanQr() {
        ((IntroViewModel)viewModel).showSignUp();
    }

    @Override
    public void showSignUpComplete(String email) {
        ((IntroViewModel)viewModel).showSignUpComplete(email);
    }

    /**
     * Content is shown while progress is active and hidden otherwise; IntroViewModel hides it
     * again at each navigation.
     */
    @Override
    public void onProgressChanged(boolean pActive) {
        ((IntroViewModel)viewModel).contentVisibility.set(pActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRetryVisibilityChanged(boolean visible) {
        // The intro screens show their own retry controls; the activity has none to change.
    }

    @Override
    public void onPaired() {
        ((IntroViewModel)viewModel).showLoading();
    }

    @Override
    public void onCheckComplete(boolean isFirstAccount) {
        ((IntroViewModel)viewModel).openSignIn(isFirstAccount);
    }

    @Override
    public void onLoginRequested() {
        ((IntroViewModel)viewModel).showSignIn(null, false);
    }

    @Override
    public void setAppBarExpanded(final boolean expanded, final boolean animate) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
        // callers on any thread can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               binding.appBarLayout.setExpanded(expanded, animate);
            }
        });
    }


    @Override
    public void navigateToAuth(boolean animate) {
        startActivityAndFinish(new Intent(this, AuthActivity.class), animate);
    }

    @Override
    public void navigateToTaskOverview(boolean animate) {
        startActivityAndFinish(new Intent(this, TaskOverviewActivity.class), animate);
    }

    private void startActivityAndFinish (Intent intent, boolean animate) {
        if (!animate) {
            // When animation is off, this flag also suppresses the system transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivity(intent);
        if (animate) {
            // overridePendingTransition must follow startActivity to apply to that launch.
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        // Finishing removes the intro from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
