/*
 * Login view model for the internal password screen. On top of LoginViewModel it adds the injected
 * api and dialog helpers, screen tracking on resume, and the same options menu as the external
 * login: change user hidden when a customer token is held, about shown only when the config has
 * about text. The about click goes to the listener, which may be null.
 */
package com.belritra.scandium.ui.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

import javax.inject.Inject;

/**
 * Login Presenter
 */

public class InternalAuthPresenter extends LoginViewModel {

  private final InternalAuthPresenter.Listener listener;

  @Inject AppInfo api;
  @Inject AppDialogs navigation;

  public InternalAuthPresenter(@NonNull UiComponent presenters, @NonNull LoginNavigator navigator, @Nullable Listener listener) {
    super(presenters, navigator, listener);
    this.listener = listener;
  }

  /**
   * The component's injector fills the LoginViewModel fields first, then api and navigation.
   */
  @Override protected void registerBindings(UiComponent presenters) {
    presenters.inject(this);
  }

  @Override public void onResumed() {
    eventTracker.reportScreen(R.string.screen_login_recurring_internal);
  }

  public boolean onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    menu.findItem(R.id.action_change_user).setVisible(!api.hasCustomerToken());
    String about = loginManager.getDataService().getAssetStore().getConfig().getAppAbout();
    if (about != null && !about.isEmpty()) {
      menu.findItem(R.id.action_about).setVisible(true);
    }
    return true;
  }

  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_change_user:
        navigation.showChangeUserDialog();
        return true;
      case R.id.action_about:
        if (listener != null) { listener.onAboutClicked(); }
        return true;
      default:
        return false;
    }
  }

  /**
   * Also a PairingListener, so the host gets the base login's pairing callbacks through the same
   * object.
   */
  public interface Listener extends BasePairingViewModel.PairingListener {
    void onAboutClicked();
  }

}
