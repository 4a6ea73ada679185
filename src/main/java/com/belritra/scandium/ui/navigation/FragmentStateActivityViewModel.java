/*
 * Tracks an activity's screens as a stack of enum descriptors and asks a navigation host to show
 * them. navigateTo pushes a descriptor or replaces the top one, and hands the enum name to the
 * host as the fragment tag. updateBackStack, fed by the host's back stack count, pops surplus
 * descriptors so the stack holds one more entry than the back stack. Subclasses react through the
 * empty onBeforeNavigate, onBeforePop and onConfigurationChanged hooks.
 */
package com.belritra.scandium.ui.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentStateActivityViewModel<E extends Enum<E> & FragmentStateActivityViewModel.FragmentDescriptor> {

  public interface FragmentDescriptor {

    Class<? extends BaseFragment> getFragmentClass();

  }

  public interface NavigationHost {
    void navigate(String tag, Class<? extends BaseFragment> fragmentClass, Bundle arguments, boolean isInitial, boolean addToStack);
    Fragment findFragment(String tag);
    void setHomeAsUpEnabled(boolean enabled);
    void clearBackStack();
    void refreshOptionsMenu();
  }

  private final NavigationHost navigationHost;
  protected final Stack<E> stack  = new Stack<>();

  public FragmentStateActivityViewModel(@Nullable List<E> savedStack,
                                        @NonNull NavigationHost navigationHost) {
    this.navigationHost = navigationHost;
    if (savedStack != null) {
      // Pushed in list order, so the last saved descriptor ends up on top, matching the order that
      // getStackCopy produces.
      for (E fragmentDescriptor: savedStack) {
        stack.push(fragmentDescriptor);
      }
    }
  }

  protected ArrayList<E> getStackCopy() {
    ArrayList<E> copy = new ArrayList<>();
    for (E fragmentDescriptor : stack) {
      copy.add(fragmentDescriptor);
    }
    return copy;
  }

  public void updateBackStack(int backStackCount) {
    // update the back button, as far as we're navigating
    boolean canHomeAsUp = backStackCount > 0;
    // Only trims and never grows the stack. With stack [A, B, C] and a count of 1, C is passed to
    // onBeforePop and popped, leaving [A, B].
    while(stack.size() > backStackCount + 1) {
      onBeforePop(stack.peek());
      stack.pop();
    }
    onConfigurationChanged(backStackCount);
    navigationHost.refreshOptionsMenu();
    navigationHost.setHomeAsUpEnabled(canHomeAsUp);
  }

  protected void clearBackStack() {
    navigationHost.clearBackStack();
  }

  protected Fragment findFragment(E fragmentDescriptor) {
    Fragment existingFragment = navigationHost.findFragment(fragmentDescriptor.name());
    // A null lookup also fails isInstance, so the method returns null both when no fragment has
    // the tag and when the fragment has another class.
    if (!fragmentDescriptor.getFragmentClass().isInstance(existingFragment)) {
      // Wrong class is loaded ...
      existingFragment = null;
    }
    return existingFragment;
  }

  protected void navigateTo(E fragmentDescriptor) {
    navigateTo(fragmentDescriptor, null);
  }

  protected void navigateTo(E fragmentDescriptor, boolean isInitialNavigation) {
    navigateTo(fragmentDescriptor, null, isInitialNavigation);
  }

  protected void navigateTo(E fragmentDescriptor, Bundle arguments) {
    navigateTo(fragmentDescriptor, arguments, false);
  }

  protected void navigateTo(E fragmentDescriptor, Bundle arguments, boolean isInitialNavigation) {
    navigateTo(fragmentDescriptor, arguments, isInitialNavigation, true);
  }

  protected void navigateTo(@NonNull E fragmentDescriptor, @NonNull Bundle arguments, boolean isInitialNavigation, boolean addToStack) {
    // Runs before the stack changes and receives the descriptor being navigated to.
    onBeforeNavigate(isInitialNavigation, fragmentDescriptor);
    // Without a back stack entry the previous top is replaced, which keeps the stack size equal to
    // the back stack count plus one.
    if (!addToStack && !stack.isEmpty()) {
      stack.pop();
    }
    stack.push(fragmentDescriptor);
    navigationHost.navigate(fragmentDescriptor.name(), fragmentDescriptor.getFragmentClass(), arguments, isInitialNavigation, addToStack);

    Logger.info("FragmentStateActivityViewModel", "stack is now:");
    for (int i=0; i<stack.size(); i++) {
      Logger.info("FragmentStateActivityViewModel", "- " + stack.elementAt(i));
    }
  }

  public void onBeforeNavigate(boolean isInitialNavigation, E fromFragment) {
  }

  public void onBeforePop(E fromFragment) {
  }

  /** Called with the back stack's count each time the screen stack has been brought in line. */
  public void onConfigurationChanged(int configuration) {
  }

}
