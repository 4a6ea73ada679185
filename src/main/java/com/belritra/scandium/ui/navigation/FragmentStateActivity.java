/*
 * Hosts a single fragment container whose screens are chosen by a view model, and keeps the
 * model's screen stack in step with the fragment back stack. onCreate restores the saved stack
 * before createViewModel builds the model, and onSaveInstanceState writes it back under the same
 * key. onStart and every back stack change pass the entry count to the model. The model drives
 * navigation through navigate, clearBackStack and the other host methods, while back and up
 * presses pop entries or finish the activity.
 */
package com.belritra.scandium.ui.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belritra.scandium.R;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the fragments switched by a {@link FragmentStateActivityViewModel}.
 */
public abstract class FragmentStateActivity<V extends FragmentStateActivityViewModel> extends BaseActivity
    implements FragmentManager.OnBackStackChangedListener, FragmentStateActivityViewModel.NavigationHost {

  protected V viewModel;
  /**
   * Whether the first fragment has already been added to the container.
   */
  private boolean fragmentAdded = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportFragmentManager().addOnBackStackChangedListener(this);

    // Check the state ...
    List<FragmentStateActivityViewModel.FragmentDescriptor> savedStack = new ArrayList<>();
    // After recreation the container is treated as already holding a fragment, so the next
    // navigate replaces it instead of adding a second one.
    if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_STATE")) {
      savedStack = (List<FragmentStateActivityViewModel.FragmentDescriptor>) savedInstanceState.getSerializable("SAVED_STATE");
      fragmentAdded = true;
    }

    // When there is no saved state, the view model receives an empty list, not null.
    viewModel = createViewModel(savedStack);
  }

  protected abstract V createViewModel(@Nullable List savedStack);

  @Override
  protected void onStart() {
    super.onStart();
    // Syncs the model with the current back stack count each time the activity starts, so its
    // stack and home-as-up state match the fragments.
    viewModel.updateBackStack(getSupportFragmentManager().getBackStackEntryCount());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("SAVED_STATE", viewModel.getStackCopy());
  }

  public void onBackStackChanged() {
    int count = getSupportFragmentManager().getBackStackEntryCount();
    viewModel.updateBackStack(count);
  }

  public boolean onSupportNavigateUp() {
    // Hides the keyboard before popping so it does not stay open over the previous screen.
    // Returning true marks up navigation as handled.
    hideKeyboard();
    getSupportFragmentManager().popBackStack();
    return true;
  }

  private void hideKeyboard() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void goBack() {
    handleBack();
  }

  public void onBackPressed() {
    handleBack();
  }

  private void handleBack() {
    int backCount = getSupportFragmentManager().getBackStackEntryCount();
    // With home-as-up disabled, back finishes the activity even when entries remain. With it
    // enabled and a count of 0, back also finishes.
    if (isHomeAsUpEnabled() && backCount > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      finish();
    }
  }

  @Override
  public void clearBackStack() {
    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    // The count is read only once, and each popBackStack call schedules one pop, so 3 entries lead
    // to 3 pops.
    for (int i = 0; i < backStackCount; i++) {
      getSupportFragmentManager().popBackStack();
    }
  }

  @Override
  public void navigate(@NonNull String tag, @NonNull Class<? extends BaseFragment> fragmentClass, @Nullable Bundle arguments, boolean isInitialNavigation, boolean addToStack) {
    BaseFragment fragment = createFragment(fragmentClass, arguments);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // The first fragment is added with no animation and no back stack entry, which makes it the
    // base screen that back cannot pop.
    if (!fragmentAdded) {
      transaction.add(R.id.fragment_container, fragment, tag);
      fragmentAdded = true;
    } else {
      if (!isInitialNavigation) {
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
      }
      if (addToStack) {
        transaction.addToBackStack(null);
      }
      transaction.replace(R.id.fragment_container, fragment, tag);
    }
    try {
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  public Fragment findFragment(String tag) {
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  @NonNull
  private BaseFragment createFragment(@NonNull Class<? extends BaseFragment> fragmentClass, @Nullable Bundle arguments) {
    BaseFragment fragment = null;
    try {
      // Requires a public no-argument constructor. If creation fails, a plain BaseFragment is used
      // instead and the arguments are dropped.
      fragment = fragmentClass.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (fragment != null && arguments != null) {
      fragment.setArguments(arguments);
    } else if (fragment == null){
      fragment = new BaseFragment();
      Logger.error("FragmentStateActivity", "createFragment() failed to create a proper fragment for class " + fragmentClass.getSimpleName());
    }

    return fragment;
  }

  @Override
  public void refreshOptionsMenu() {
    supportInvalidateOptionsMenu();
  }
}
