/*
 * Sets the taskRepository field of a TaskOverviewAdapter. injectMembers runs the
 * RecyclerView.Adapter superclass injector first and then takes a BelritraBootstrap from the
 * provider. The adapter's loadIcon dereferences this field, so injection has to finish before any
 * row is bound.
 */
package com.belritra.scandium.ui.taskoverview;

import android.support.v7.widget.RecyclerView;

import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskOverviewAdapterMembersInjector implements MembersInjector<TaskOverviewAdapter> {
  private final MembersInjector<RecyclerView.Adapter<TaskOverviewAdapter.TaskViewHolder>> superInjector;
  private final Provider<BelritraBootstrap> taskRepositoryProvider;

  /**
   * Arguments are checked only by assert, which runs only when assertions are enabled.
   */
  public TaskOverviewAdapterMembersInjector(MembersInjector<RecyclerView.Adapter<TaskOverviewAdapter.TaskViewHolder>> superInjector, Provider<BelritraBootstrap> taskRepositoryProvider) {  
    assert superInjector != null;
    this.superInjector = superInjector;
    assert taskRepositoryProvider != null;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public void injectMembers(TaskOverviewAdapter instance) {  
    // A null instance fails immediately with a NullPointerException that carries a message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.taskRepository = taskRepositoryProvider.get();
  }

  public static MembersInjector<TaskOverviewAdapter> create(MembersInjector<RecyclerView.Adapter<TaskOverviewAdapter.TaskViewHolder>> superInjector, Provider<BelritraBootstrap> taskRepositoryProvider) {  
    return new TaskOverviewAdapterMembersInjector(superInjector, taskRepositoryProvider);
  }
}
