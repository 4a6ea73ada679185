package com.belritra.scandium.ui.navigation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belritra.scandium.ui.UiComponent;

/**
 * Fragment shown by a {@link FragmentStateActivity}. It reaches the activity-level component of
 * the hosting {@link BaseActivity}, so it must be attached to one.
 */
public class BaseFragment extends Fragment {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screens add their items to the activity's options menu (about, change user, log out...).
    setHasOptionsMenu(true);
  }

  public UiComponent getUiComponent() {
    return ((BaseActivity) getActivity()).getComponent();
  }

  public UiComponent getComponent() {
    return getUiComponent();
  }
}
