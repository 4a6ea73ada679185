/*
 * Runs the external login. It builds the auth URL from the backend URL and the device token, has
 * the fragment load it, and clears that URL's cookies both at construction and on destroy. When
 * the page hands data through the JavaScript bridge, it asks the sync manager to verify it as a
 * third-party token, with this object as the callback. Success tells the listener auth is
 * resolved; failure reloads the login page and shows the error view.
 */
package com.belritra.scandium.ui.auth;

import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;

import javax.inject.Inject;

/**
 * Presenter layer for external authentication web view.
 */

public class ExternalAuthPresenter implements AuthService.AuthCallback, ExternalAuthWebView.PageListener {

  @Inject AppInfo api;
  @Inject EventReporter analytics;
  @Inject BelritraBootstrap session;
  @Inject AppDialogs navigation;

  /**
   * For backend URL B and device token T this is B/auth?token=T. It is computed once, so a new
   * token needs a new presenter.
   */
  private final String authUrl;
  private final FragmentListener fragmentListener;
  private final ExternalAuthPresenter.Listener listener;

  /**
   * Starts GONE; onError shows it, and a finished page with history hides it again.
   */
  public final ObservableInt visibility = new ObservableInt(View.GONE);

  public ExternalAuthPresenter(@NonNull UiComponent presenters, @NonNull FragmentListener fragmentListener, @Nullable Listener listener) {
    // Built from the component directly, because the injected fields are only set by the inject
    // call below.
    authUrl = presenters.getCoreDependency().getSessionManager().getBackendUrl() + "/auth" +
            "?token=" + presenters.getCoreDependency().getDeviceAccessManager().getDeviceAccess().getToken();
    this.fragmentListener = fragmentListener;
    this.listener = listener;
    presenters.inject(this);
    clearCookies(authUrl);
  }

  public void onLoadStarted() {
    fragmentListener.loadUrl(authUrl);
  }

  public void onResumeTracking() {
    analytics.reportScreen(R.string.screen_login_recurring_external);
  }

  public void onDestroyClearCookies() {
    clearCookies(authUrl);
  }

  public boolean canGoBackInWebView() {
    return fragmentListener.goBackInWebView();
  }

  public boolean onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    // Change user is visible only when no customer token is held. The about item is only ever made
    // visible here and never hidden, so without about text its state comes from the menu resource.
    menu.findItem(R.id.action_change_user).setVisible(!api.hasCustomerToken());
    String about = session.getDataService().getAssetStore().getConfig().getAppAbout();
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
        // Returns true even without a listener, so the click counts as handled either way.
        if (listener != null) { listener.onAboutClicked(); }
        return true;
      default:
        // Unhandled items return false so the fragment falls back to its superclass.
        return false;
    }
  }

  /**
   * Each cookie is overwritten with an empty value that expires at the epoch. For "a=1; b=2" the
   * names are "a" and " b", trimmed to "b", giving two expiring setCookie calls. A part with no
   * "=" is used whole as the name, and null cookies leave nothing to clear.
   */
  private void clearCookies(@NonNull String url) {
    final CookieManager cookieManager = CookieManager.getInstance();
    final String cookies = cookieManager.getCookie(url);
    if (cookies != null) {
      for(String cookie : cookies.split(";")) {
        String name  = cookie.split("=")[0];
        cookieManager.setCookie(url, name.trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
      }
    }
  }

  @Override
  public void onPageFinished2(ExternalAuthWebView view, String url) {
    // Up navigation is offered exactly when the web view has history to go back to.
    if (listener != null) { listener.setHomeAsUpEnabled(view.canGoBack()); }
    if (view.canGoBack()) { visibility.set(View.GONE); }
  }

  @Override
  public void onCallback(String data) {
    // The data comes from the page's JavaScript through the bridge; the result arrives in
    // onSuccess or onError.
    session.getSyncManager().verifyThirdPartyToken(data, this);
  }

  @Override
  public void onSuccess() {
    if (listener != null) { listener.onAuthResolved(); }
  }

  @Override
  public void onError() {
    // Up is turned off before the reload; the next onPageFinished2 sets it again from the web view
    // history.
    if (listener != null) { listener.setHomeAsUpEnabled(false); }
    fragmentListener.loadUrl(authUrl);
    visibility.set(View.VISIBLE);
  }

  public interface Listener {

    void onAuthResolved();
    void onAboutClicked();
    void setHomeAsUpEnabled(boolean visible);

  }

  public interface FragmentListener {

    void loadUrl(String url);
    boolean goBackInWebView();

  }

}
