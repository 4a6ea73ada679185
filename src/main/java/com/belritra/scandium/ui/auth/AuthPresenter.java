/*
 * Drives the auth host's screen stack from the auth mode the sync manager reports. Construction
 * first tries a config download, then shows the QR login screen for INTERNAL, the web login for
 * EXTERNAL, or for any other mode asks the listener to open the task overview without animation.
 * onDataChanged repeats that choice, after clearing the back stack, whenever the mode differs from
 * currentMode. Once a login or pairing resolves, refreshAuth chooses between the task overview and
 * the loading screen.
 */
package com.belritra.scandium.ui.auth;

import android.databinding.ObservableInt;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.navigation.ActivityViewModel;
import com.belritra.scandium.ui.navigation.BaseFragment;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;
import com.belritra.scandium.ui.intro.IntroLoadingFragment;
import com.belritra.scandium.ui.taskoverview.AboutFragment;
import com.belritra.scandium.ui.theme.ThemeColors;

import java.util.List;

import javax.inject.Inject;

public class AuthPresenter extends ActivityViewModel<AuthPresenter.AuthScreen> {

  private final AuthListener listener;

  /**
   * Starts hidden; the host activity switches it between VISIBLE and GONE as loading progress is
   * reported.
   */
  public final ObservableInt contentVisibility = new ObservableInt(View.GONE);
  /**
   * Last mode seen by onDataChanged; it starts at NONE and only onDataChanged writes it.
   */
  private AuthService.AuthMode currentMode = AuthService.AuthMode.NONE;

  @Inject BelritraBootstrap session;
  @Inject AppInfo api;

  public AuthPresenter(@NonNull UiComponent presenters, @Nullable List<AuthScreen> saved, @NonNull AuthListener listener) {
    super(presenters, saved, listener);
    this.listener = listener;
    // session is read here, but this class injects it only in inject, so injection must
    // have happened inside super.
    initDevice();
    showAuthMode(session.getSyncManager().getAuthMode());
  }

  @Override protected void inject(UiComponent presenters) {
    presenters.inject(this);
  }

  @Override
  public void onDataChanged(ThemeColors colors) {
    super.onDataChanged(colors);
    // If the mode has changed, re-init the current view
    AuthService.AuthMode mode = session.getSyncManager().getAuthMode();
    if (currentMode != mode) {
      currentMode = mode;
      clearBackStack();
      showAuthMode(mode);
    }
  }

  private void initDevice() {
    try {
      // A DeviceAccessException is dropped, so construction still goes on and the screen follows
      // whatever mode the sync manager reports afterwards.
      session.getSyncService().downloadConfig(null, false);
    } catch (DeviceAccessException ignored) {}
  }

  /**
   * Any mode other than INTERNAL and EXTERNAL, NONE included, leaves the auth flow: the listener
   * is told to open the task overview with animate false.
   */
  private void showAuthMode(AuthService.AuthMode mode) {
    if (mode == AuthService.AuthMode.INTERNAL) {
      navigateTo(AuthScreen.INTERNAL_QR_AUTH, null, false, false);
    } else if (mode == AuthService.AuthMode.EXTERNAL) {
      navigateTo(AuthScreen.EXTERNAL_AUTH, null, false, false);
    } else {
      listener.openTaskOverview(false);
    }
  }

  /**
   * Both conditions must hold. With a customer name but zero cached tasks, or with tasks but a
   * null name, the LOADING screen is pushed instead of opening the overview.
   */
  public void refreshAuth() {
    if (session.getDataService().getAssetStore().getConfig().getCustomerName() != null &&
            session.getDataService().getCacheManager().getTasks().size() > 0) {
      listener.openTaskOverview(true);
    } else {
      navigateTo(AuthScreen.LOADING);
    }
  }

  public void showInternalAuth(Bundle args) {
    navigateTo(AuthScreen.INTERNAL_AUTH, args);
  }

  public void showAboutScreen() {
    navigateTo(AuthScreen.ABOUT);
  }

  /**
   * Answers only for the web login on top of the stack. There it delegates to the fragment, which
   * also steps the web view back when it has history, so a true result means the back press was
   * already used up.
   */
  public boolean canGoBackInWebView() {
    if (stack.peek() == AuthScreen.EXTERNAL_AUTH) {
      Fragment fragment = findFragment(AuthScreen.EXTERNAL_AUTH);
      if (fragment != null && fragment instanceof ExternalAuthFragment) {
        return ((ExternalAuthFragment) fragment).canGoBack();
      }
    }
    return false;
  }

  /**
   * Screens the presenter can push; each constant hands its fragment class to the navigation base
   * through getFragmentClass.
   */
  public enum AuthScreen implements FragmentStateActivityViewModel.FragmentDescriptor {
    INTERNAL_QR_AUTH(InternalQrAuthFragment.class),
    INTERNAL_AUTH(InternalAuthFragment.class),
    EXTERNAL_AUTH(ExternalAuthFragment.class),
    LOADING(IntroLoadingFragment.class),
    ABOUT(AboutFragment.class);

    private Class<? extends BaseFragment> fragmentClass;

    private AuthScreen(Class<? extends BaseFragment> fragmentClass) {
      this.fragmentClass = fragmentClass;
    }

    @Override
    public Class<? extends BaseFragment> getFragmentClass() {
      return fragmentClass;
    }
  }

  /**
   * Implemented by the host activity; animate false opens the overview with no transition, true
   * with the enter/exit animation.
   */
  public interface AuthListener extends ViewCallbacks {
    void openTaskOverview(boolean animate);
  }

}
