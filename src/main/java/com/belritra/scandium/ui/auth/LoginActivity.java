/*
 * Presents the recurring login screen on top of the QR login view model and adds the main options
 * menu. The injected session and dialog helper are filled in by registerBindings, so populateMenu
 * and handleMenuItem need that injection to have run first. populateMenu shows the change-user
 * item only when the session has no customer token, and switches on the about item when the
 * configured about text is non-empty. handleMenuItem sends about clicks to the optional listener
 * and change-user clicks to the dialog helper.
 */
package com.belritra.scandium.ui.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.AppDialogs;
import com.belritra.scandium.ui.intro.login.QrLoginViewModel;

import javax.inject.Inject;

/**
 * Recurring login screen with the main menu (about, change user).
 */
public class LoginActivity extends QrLoginViewModel {

    /**
     * Read by populateMenu to decide whether switching accounts is offered.
     */
    @Inject
    AppInfo session;
    /**
     * Opens the change-user dialog when that menu item is picked.
     */
    @Inject
    AppDialogs userSwitcher;

    /**
     * Kept here as the narrower listener type so onAboutClicked can be called; it may be null.
     */
    private final LoginListener aboutListener;

    /**
     * Listener for the about menu item.
     */
    public interface LoginListener extends QrLoginViewModel.QrLoginListener {
        void onAboutClicked();
    }

    public LoginActivity(@NonNull UiComponent uiComponent,
                         @NonNull QrLoginViewModel.Navigator navigator,
                         @Nullable LoginListener aboutListener,
                         @NonNull PermissionRequest.PermissionProvider permissions) {
        // The same listener also reaches the parent, where it serves as its QR login listener.
        super(uiComponent, navigator, aboutListener, permissions);
        this.aboutListener = aboutListener;
    }


    @Override
    protected void registerBindings(UiComponent uiComponent) {
        // Fills the @Inject fields of this class, session and userSwitcher among them; until this
        // runs they are null.
        uiComponent.inject(this);
    }

    @Override
    protected void trackScreen() {
        eventTracker.reportScreen(R.string.screen_login_recurring_internal);
    }

    /**
     * Always returns true, so the inflated menu is always shown.
     */
    public boolean populateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);
        // account change only without a customer token
        menu.findItem(R.id.action_change_user).setVisible(!session.hasCustomerToken());

        // The about text comes from the app config held by the login manager's asset store.
        String sdkAbout = loginManager.getDataService().getAssetStore().getConfig().getAppAbout();
        // A null or empty text leaves the about item as the menu resource defines it; it is only
        // ever switched on here, never off.
        if (sdkAbout != null && !sdkAbout.isEmpty()) {
            menu.findItem(R.id.action_about).setVisible(true);
        }

        return true;
    }

    /**
     * Returns false for any item id it does not know, so the caller can pass that item on to other
     * handlers.
     */
    public boolean handleMenuItem(@NonNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_about:
                // With no listener, an about click still counts as handled but does nothing.
                if (this.aboutListener != null) {
                    this.aboutListener.onAboutClicked();
                }
                break;
            case R.id.action_change_user:
                userSwitcher.showChangeUserDialog();
                break;
            default:
                handled = false;
        }
        return handled;
    }
}
