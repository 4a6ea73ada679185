/*
 * Shows the external login page in an ExternalAuthWebView and hands its work to an
 * ExternalAuthPresenter created per view. onCreateView builds the presenter and registers it as
 * the web view's page and JavaScript listener; onActivityCreated then starts the first load, and
 * onDestroy clears the login cookies before destroying the web view. The presenter calls back
 * through loadUrl and goBackInWebView, and the host reaches the web view history through
 * canGoBack.
 */
package com.belritra.scandium.ui.auth;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.databinding.FragmentAuthExtBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

import javax.inject.Inject;

/**
 * External Authentication Fragment, housing an auth webview.
 */

public class ExternalAuthFragment extends BaseFragment implements ExternalAuthPresenter.FragmentListener {

  @Inject BelritraBootstrap session;

  private ExternalAuthPresenter presenter;
  private FragmentAuthExtBinding binding;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fields are injected here, before onCreateView creates the presenter.
    getUiComponent().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_auth_ext, container, false);

    // The host becomes the listener only when it implements ExternalAuthPresenter.Listener.
    // Otherwise it is null, and the presenter null-checks every listener call.
    ExternalAuthPresenter.Listener listener = getActivity() instanceof ExternalAuthPresenter.Listener ?
            (ExternalAuthPresenter.Listener) getActivity() : null;
    presenter = new ExternalAuthPresenter(getUiComponent(), this, listener);

    binding.setViewModel(presenter);
    // The same presenter receives both onPageFinished2 and the JavaScript bridge callbacks.
    binding.webView.setListener(presenter);

    return binding.getRoot();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load waits until the binding and the presenter exist.
    presenter.onLoadStarted();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onResumeTracking();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cookies for the auth URL are expired first, then the web view is released.
    presenter.onDestroyClearCookies();
    binding.webView.destroy();
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    presenter.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    return presenter.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  /**
   * Not free of side effects: when the web view has history it goes back one page and returns
   * true.
   */
  public boolean canGoBack() {
    return presenter.canGoBackInWebView();
  }

  /**
   * A refused token reloads the page from an OkHttp thread; the web view takes calls on its own
   * (UI) thread only.
   */
  @Override
  public void loadUrl(final String url) {
    binding.webView.post(new Runnable() {
      @Override public void run() {
        binding.webView.loadUrl(url);
      }
    });
  }

  @Override
  public boolean goBackInWebView() {
    // At the first page it changes nothing and returns false, which lets the host handle back
    // itself.
    if (binding.webView.canGoBack()) {
      binding.webView.goBack();
      return true;
    }
    return false;
  }

}
