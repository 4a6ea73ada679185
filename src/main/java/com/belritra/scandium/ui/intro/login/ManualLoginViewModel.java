package com.belritra.scandium.ui.intro.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.UiComponent;

/**
 * A ViewModel that manages logging in manually using an email address and password.
 */
public class ManualLoginViewModel extends LoginViewModel {

    public ManualLoginViewModel(@NonNull UiComponent component, @NonNull LoginNavigator navigator, @Nullable PairingListener listener) {
        super(component, navigator, listener);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Tracked on every resume, after the base handling.
        eventTracker.reportScreen(R.string.screen_login_manual);
    }
}
