/*
 * Ties theme updates to visibility: the view model's theme listeners are registered in onStart and
 * removed in onStop.
 */
package com.belritra.scandium.ui.navigation;

public abstract class ViewModelActivity<V extends ActivityViewModel> extends FragmentStateActivity<V>
    implements ActivityViewModel.ViewCallbacks {

  @Override
  protected void onStart() {
    super.onStart();
    viewModel.register();
  }

  @Override
  protected void onStop() {
    super.onStop();
    viewModel.unregister();
  }
}
