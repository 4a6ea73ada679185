/*
 * Declares the user-level component that depends on AppComponent and UserModule. Its three
 * members-injection methods, implemented by DaggerUserComponent, only fill existing objects and
 * never create them.
 */
package com.belritra.scandium.download.di;

import com.belritra.scandium.auth.AppComponent;
import com.belritra.scandium.auth.AuthService;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.BelritraBootstrap;

import dagger.Component;

@Component(
    modules=UserModule.class, 
    dependencies=AppComponent.class
)
public interface UserComponent {
	void injectSdkState(AuthService sdkState);
	
	void injectInitializer(BelritraBootstrap initializer);
	
	void injectDownloadService(DownloadService downloadService);
}
