package com.belritra.scandium.ui.auth;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.ActivityAuthBinding;
import com.belritra.scandium.ui.intro.IntroActivity;
import com.belritra.scandium.ui.intro.IntroLoadingViewModel;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.navigation.FragmentStateActivityViewModel;
import com.belritra.scandium.ui.navigation.ViewModelActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;

import java.util.List;

/**
 * Hosts the auth screens and receives the callbacks of every auth presenter. It leaves either for
 * the task overview or, after a failed check, for a fresh intro flow.
 */
public class AuthActivity extends ViewModelActivity implements
		AuthPresenter.AuthListener, ExternalAuthPresenter.Listener,
		InternalAuthPresenter.Listener, LoginActivity.LoginListener,
		BasePairingViewModel.PairingListener, IntroLoadingViewModel.LoadingListener {

  private ActivityAuthBinding binding;
  private AuthPresenter presenter;

  @Override
  protected FragmentStateActivityViewModel createViewModel(List saved) {
    return initPresenter(saved);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // binding is assigned only in initPresenter, so that must have run by the time super.onCreate
    // returns or this line throws.
    binding.toolbar.setTitle("");
    setSupportActionBar(binding.toolbar);
  }

  protected AuthPresenter initPresenter(List saved) {
    presenter = new AuthPresenter(getComponent(), saved, this);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_auth);
    binding.setAuth(presenter);
    return presenter;
  }

  /**
   * presenter.canGoBackInWebView steps the web view back when it has history. A back press
   * therefore walks web history first and leaves the screen only when there is none.
   */
  @Override
  public void onBackPressed() {
    if (!presenter.canGoBackInWebView()) {
      super.onBackPressed();
    }
  }

  /**
   * Up is always reported as handled, even when it only stepped back in the web view.
   */
  @Override
  public boolean onSupportNavigateUp() {
    if (!presenter.canGoBackInWebView()) {
      super.onSupportNavigateUp();
    }
    return true;
  }

  @Override public void onPaired() {
    presenter.refreshAuth();
  }

  @Override public void onRetryVisibilityChanged(boolean visible) {
    // The auth screens show their own retry controls; the activity has none to change.
  }

  @Override public void onProgressChanged(boolean enabled) {
    presenter.contentVisibility.set(enabled ? View.VISIBLE : View.GONE);
  }

  @Override public void onAuthResolved() {
    presenter.refreshAuth();
  }

  @Override public void onAboutClicked() {
    presenter.showAboutScreen();
  }

  @Override public void onLoginRequested() {
    presenter.showInternalAuth(null);
  }

  @Override public void onCheckComplete(boolean success) {
    if (success) {
      presenter.refreshAuth();
    } else {
      // A failed check restarts the intro flow in a new task, dropping this activity and
      // everything below it.
      final Intent intent = new Intent(this, IntroActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  @Override
  public void openTaskOverview(final boolean existing) {
    // existing true plays the enter/exit animation, false opens with no animation. Either way this
    // activity finishes, so back never returns to auth. Login, token check and LOADING report
    // from OkHttp threads, and a config change (auth mode now NONE) and the end of LOADING can
    // both ask for it: it runs on the UI thread and only the first one opens it.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (isFinishing()) {
          return;
        }
        Intent intent = new Intent(AuthActivity.this, TaskOverviewActivity.class);
        if (!existing) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivity(intent);
        if (existing) {
          overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        finish();
      }
    });
  }

}
