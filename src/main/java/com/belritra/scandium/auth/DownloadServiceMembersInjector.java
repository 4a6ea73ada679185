/*
 * Assigns DownloadService's four injected loader fields from Dagger providers, asking each
 * provider for a value on every injectMembers call. DaggerUserComponent builds it through create
 * and calls it from injectDownloadService.
 */
package com.belritra.scandium.auth;

import com.belritra.scandium.backend.config.ConfigLoader;
import com.belritra.scandium.backend.sdk.SdkUpdater;
import com.belritra.scandium.backend.task.TaskDownloader;
import com.belritra.scandium.backend.version.VersionSyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadServiceMembersInjector implements MembersInjector<DownloadService> {
  /**
   * One provider per injected field; each is held here and resolved only when injectMembers runs.
   */
  private final Provider<ConfigLoader> configLoaderProvider;
  private final Provider<SdkUpdater> sdkLoaderProvider;
  private final Provider<TaskDownloader> taskLoaderProvider;
  private final Provider<VersionSyncManager> versionLoaderProvider;

  public DownloadServiceMembersInjector(Provider<ConfigLoader> configLoaderProvider, Provider<SdkUpdater> sdkLoaderProvider, Provider<TaskDownloader> taskLoaderProvider, Provider<VersionSyncManager> versionLoaderProvider) {  
    // These asserts run only when the JVM enables assertions; without them a null provider is
    // stored and throws later, at injectMembers.
    assert configLoaderProvider != null;
    this.configLoaderProvider = configLoaderProvider;
    assert sdkLoaderProvider != null;
    this.sdkLoaderProvider = sdkLoaderProvider;
    assert taskLoaderProvider != null;
    this.taskLoaderProvider = taskLoaderProvider;
    assert versionLoaderProvider != null;
    this.versionLoaderProvider = versionLoaderProvider;
  }

  @Override
  public void injectMembers(DownloadService instance) {  
    // A null target is rejected before any provider is resolved, so no object is built for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } 
     // In DaggerUserComponent all four providers are scoped, so repeated injections receive the
     // same loader instances.
     instance.configLoader = configLoaderProvider.get();
     instance.sdkLoader = sdkLoaderProvider.get();
     instance.taskLoader = taskLoaderProvider.get();
     instance.versionLoader = versionLoaderProvider.get();
  }

  public static MembersInjector<DownloadService> create(Provider<ConfigLoader> configLoaderProvider, Provider<SdkUpdater> sdkLoaderProvider, Provider<TaskDownloader> taskLoaderProvider, Provider<VersionSyncManager> versionLoaderProvider) {  
      return new DownloadServiceMembersInjector(configLoaderProvider, sdkLoaderProvider, taskLoaderProvider, versionLoaderProvider);
  }
}
