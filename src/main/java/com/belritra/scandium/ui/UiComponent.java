/*
 * Dagger component that joins UiModule with the bindings exposed by ApplicationComponent, on which
 * it depends. Dagger generates an implementation. Its inject methods fill the @Inject members of
 * the listed presenters, view models, activities, adapters and web view classes, and
 * getCoreDependency hands out the BelritraBootstrap. Anything this graph needs beyond UiModule has
 * to be exposed by a provision method on ApplicationComponent or come from an @Inject constructor.
 */
package com.belritra.scandium.ui;

import com.belritra.scandium.ApplicationComponent;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.auth.AuthPresenter;
import com.belritra.scandium.ui.auth.ExternalAuthFragment;
import com.belritra.scandium.ui.auth.ExternalAuthPresenter;
import com.belritra.scandium.ui.auth.InternalAuthPresenter;
import com.belritra.scandium.ui.auth.LoginActivity;
import com.belritra.scandium.ui.cordova.LocalCordovaPresenter;
import com.belritra.scandium.ui.cordova.RemoteCordovaPresenter;
import com.belritra.scandium.ui.intro.IntroLoadingViewModel;
import com.belritra.scandium.ui.intro.IntroViewModel;
import com.belritra.scandium.ui.intro.IntroWelcomeViewModel;
import com.belritra.scandium.ui.intro.signup.SignUpPresenter;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;
import com.belritra.scandium.ui.task.DevActivity;
import com.belritra.scandium.ui.task.DownloadActivity;
import com.belritra.scandium.ui.taskoverview.AboutViewModel;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModel;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.ui.taskoverview.TaskOverviewAdapter;
import com.belritra.scandium.ui.taskoverview.TaskOverviewPresenter;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;
import com.belritra.scandium.ui.taskoverview.UpdateChecker;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailViewModel;
import com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter;
import com.belritra.scandium.ui.webview.BridgeAccessPlugin;
import com.belritra.scandium.ui.webview.LocalServerWebViewEngine;

import dagger.Component;

/**
 * UiModule has no no-argument constructor, so building this component needs a UiModule instance
 * built with an Activity as well as an ApplicationComponent instance.
 */
@Component(dependencies = ApplicationComponent.class, modules = UiModule.class)
public interface UiComponent {

    BelritraBootstrap getCoreDependency();

    /**
     * Each overload injects by the exact parameter type. Passing a subclass through one of these
     * overloads fills only the members declared up to that type.
     */
    void inject(AuthPresenter target);
    void inject(ExternalAuthFragment target);
    void inject(ExternalAuthPresenter target);
    void inject(InternalAuthPresenter target);
    void inject(LoginActivity target);
    void inject(BridgeAccessPlugin target);
    void inject(LocalServerWebViewEngine target);
    void inject(LocalCordovaPresenter target);
    void inject(RemoteCordovaPresenter target);

    void inject(DownloadActivity target);
    void inject(DevActivity target);
    void inject(BasePairingViewModel target);
    void inject(QrLoginViewModel target);
    void inject(LoginViewModel target);
    void inject(SignUpPresenter target);
    void inject(IntroViewModel target);
    void inject(IntroLoadingViewModel target);
    void inject(IntroWelcomeViewModel target);
    void inject(TaskOverviewActivity target);
    void inject(RequestDetailViewModel target);
    void inject(TaskOverviewAdapter target);
    void inject(RequestListPresenter target);
    void inject(AboutViewModel target);
    void inject(DbStatusViewModel target);
    void inject(TaskOverviewViewModel target);
    void inject(TaskOverviewPresenter target);
    void inject(UpdateChecker target);
}
