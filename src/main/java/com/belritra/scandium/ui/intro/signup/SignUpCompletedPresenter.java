/*
 * Keeps all of LoginViewModel's behaviour for the sign-up completed screen. Its only addition is a
 * screen report to analytics each time the screen resumes, sent after the base class's resume
 * handling.
 */
package com.belritra.scandium.ui.intro.signup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

public class SignUpCompletedPresenter extends LoginViewModel {
    public SignUpCompletedPresenter(@NonNull UiComponent uiComponent, @NonNull LoginViewModel.LoginNavigator navigator, @Nullable BasePairingViewModel.PairingListener pairingListener) {
        super(uiComponent, navigator, pairingListener);
    }

    @Override
    public void onResumed() {
        super.onResumed();

        eventTracker.reportScreen(R.string.screen_sign_up_completed);
    }
}
