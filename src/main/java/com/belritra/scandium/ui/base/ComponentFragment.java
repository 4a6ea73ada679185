package com.belritra.scandium.ui.base;

import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.navigation.BaseFragment;

/**
 * Base of the fragments that host a task screen. It is a navigation fragment, so the task screen
 * can be one of the screens of a FragmentStateActivity, and it hands the screen's presenters the
 * activity-level component.
 */
public abstract class ComponentFragment extends BaseFragment {

  protected UiComponent getScreen() {
    return getUiComponent();
  }
}
