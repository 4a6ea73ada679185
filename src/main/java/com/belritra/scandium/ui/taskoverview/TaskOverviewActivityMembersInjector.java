/*
 * Fills the injectable fields of a TaskOverviewActivity. injectMembers first runs the injector for
 * the ViewModelActivity superclass and then assigns sessionManager from its provider, so inherited
 * fields are set before the subclass field. create is a static factory around the constructor.
 */
package com.belritra.scandium.ui.taskoverview;

import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.navigation.ViewModelActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskOverviewActivityMembersInjector implements MembersInjector<TaskOverviewActivity> {
  private final MembersInjector<ViewModelActivity<TaskOverviewViewModel>> superInjector;
  private final Provider<BelritraBootstrap> sessionManagerProvider;

  /**
   * Both arguments are checked only by assert statements, which run only when assertions are
   * enabled; otherwise a null is stored as given.
   */
  public TaskOverviewActivityMembersInjector(MembersInjector<ViewModelActivity<TaskOverviewViewModel>> superInjector, Provider<BelritraBootstrap> sessionManagerProvider) {  
    assert superInjector != null;
    this.superInjector = superInjector;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public void injectMembers(TaskOverviewActivity instance) {  
    // A null instance fails at once with a message, before the superclass injector is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static MembersInjector<TaskOverviewActivity> create(MembersInjector<ViewModelActivity<TaskOverviewViewModel>> superInjector, Provider<BelritraBootstrap> sessionManagerProvider) {  
    return new TaskOverviewActivityMembersInjector(superInjector, sessionManagerProvider);
  }
}
