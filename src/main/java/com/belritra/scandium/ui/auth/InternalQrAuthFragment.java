/*
 * QR sign-in screen for the internal auth mode, reusing QrSigninFragment with a LoginActivity as
 * view model and handing the options menu to it.
 */
package com.belritra.scandium.ui.auth;

import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;
import com.belritra.scandium.ui.intro.login.QrSigninFragment;

public class InternalQrAuthFragment extends QrSigninFragment {

  @Override protected QrLoginViewModel createViewModel() {
    LoginActivity.LoginListener listener = getActivity() instanceof LoginActivity.LoginListener ?
            (LoginActivity.LoginListener) getActivity() : null;
    // The listener is null unless the host implements LoginActivity.LoginListener, but the cast to
    // PermissionProvider is unchecked, so the host must implement it.
    return new LoginActivity(getUiComponent(), this, listener, (PermissionRequest.PermissionProvider) getActivity());
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    ((LoginActivity)viewModel).populateMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Items the view model does not handle fall back to the superclass.
    return ((LoginActivity)viewModel).handleMenuItem(item) || super.onOptionsItemSelected(item);
  }

}
