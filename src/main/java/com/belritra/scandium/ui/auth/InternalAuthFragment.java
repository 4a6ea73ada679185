/*
 * Password login screen for the internal auth mode, built on the shared login fragment.
 * createViewModel builds an InternalAuthPresenter whose listener is the host activity when it
 * implements InternalAuthPresenter.Listener, and onCreateView binds the layout to it. The view
 * model is cast back to InternalAuthPresenter for screen tracking and for the options menu, which
 * the presenter fills and handles.
 */
package com.belritra.scandium.ui.auth;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentAuthIntBinding;
import com.belritra.scandium.ui.intro.login.BaseLoginFragment;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

/**
 * Internal Authentication Fragment
 */

public class InternalAuthFragment extends BaseLoginFragment implements LoginViewModel.LoginNavigator {

  private FragmentAuthIntBinding binding;

  @Override
  protected LoginViewModel createViewModel() {
    // The casts of viewModel below rely on buildPresenter returning an InternalAuthPresenter.
    return buildPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_auth_int, container, false);

    binding.setViewModel((InternalAuthPresenter)viewModel);
    // LinkMovementMethod makes links inside the text clickable.
    binding.linkText.setMovementMethod(LinkMovementMethod.getInstance());

    return binding.getRoot();
  }

  @Override public void onResume() {
    super.onResume();
    ((InternalAuthPresenter)viewModel).onResumed();
  }

  protected InternalAuthPresenter buildPresenter() {
    // The host becomes the listener only when it implements InternalAuthPresenter.Listener. Otherwise
    // it is null, and the presenter checks for that before use.
    InternalAuthPresenter.Listener listener = getActivity() instanceof InternalAuthPresenter.Listener ?
            (InternalAuthPresenter.Listener) getActivity() : null;
    return new InternalAuthPresenter(getUiComponent(), this, listener);
  }

  @Override
  protected EditText getInputField() {
    // Valid only after onCreateView has set binding.
    return binding.passwordInput0;
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    ((InternalAuthPresenter)viewModel).onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Items the presenter does not handle fall back to the superclass.
    return ((InternalAuthPresenter)viewModel).onOptionsItemSelected(item) ||
            super.onOptionsItemSelected(item);
  }

}
