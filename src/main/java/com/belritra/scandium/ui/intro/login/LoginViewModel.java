/*
 * Backs an email and password login form through observable fields. Every text change recomputes
 * whether submit is enabled. A submit, or a token passed in, starts a login through the sync
 * manager with this object as the callback. While a login runs, showResult disables and dims the
 * form; when it ends the form is re-enabled and submit is re-evaluated. The last email used is
 * kept in device preferences and restored into the email field, and theme updates received between
 * refresh and onStop drive errorVisibility.
 */
package com.belritra.scandium.ui.intro.login;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.auth.DevicePreferences;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.binding.ObservableText;
import com.belritra.scandium.ui.theme.ThemeColors;
import com.belritra.scandium.ui.theme.ThemePresenter;

import javax.inject.Inject;

/**
 * A ViewModel that manages a view responsible for logging in.
 */
public class LoginViewModel extends BasePairingViewModel implements ThemePresenter.ThemeListener {

    public final ObservableFloat formAlpha = new ObservableFloat(1f);
    public final ObservableBoolean submitEnabled = new ObservableBoolean(true);
    public final ObservableFloat submitAlpha = new ObservableFloat(1f);
    public final ObservableBoolean emailEnabled = new ObservableBoolean(true);
    public final ObservableText emailField = new ObservableText();
    public final ObservableBoolean passwordEnabled = new ObservableBoolean(true);
    public final ObservableText passwordField = new ObservableText();
    public final ObservableInt errorVisibility = new ObservableInt(0);

    @Inject
    protected BelritraBootstrap loginManager;
    @Inject
    DevicePreferences preferences;
    @Inject
    ThemePresenter observer;

    private final LoginNavigator navigator;

    public LoginViewModel(@NonNull UiComponent component, @NonNull LoginNavigator navigator, @Nullable PairingListener listener) {
        super(component, listener);
        
        this.navigator = navigator;

        // Uses the injected observer, so injection must already be done when super(...) returns.
        observer.setListener(this);

        ObservableText.TextListener textListener = new ObservableText.TextListener() {
            @Override
            public void onTextChanged(String text){
                updateSubmitState();
            }
        };
        // One listener serves both fields, so an edit to either one re-validates the form.
        emailField.setListener(textListener);
        passwordField.setListener(textListener);

        // Disabled until form is valid
        updateSubmitState();
    }

    @Override
    protected void registerBindings(UiComponent component) {
        component.inject(this);
    }

    /**
     * Start a login with the given credentials.
     *
     * @param email The email address to try to log in with.
     * @param token The token to try to log in with.
     */
    public void loginWithToken(@Nullable String email, @Nullable String token, boolean legacy) {
        // A passed email is stored first, so the load below returns it and shows it in the email
        // field.
        if (null != email) {
            saveLastEmail(email);
        }

        // Set the default email when activity created
        String lastEmail = loadLastEmail();
        emailField.setText(lastEmail);
        // Asks for focus only when the restored email is non-empty and no token was passed, since
        // a token login needs no typing.
        if (null != emailField && !emailField.isEmpty() && null == token) {
            navigator.requestEmailFocus();
        }

        // Login with the email/password if token is present
        if (null != email && null != token) {
            setInProgress(true);
            navigator.hideKeyboard();
            if (legacy) {
                loginManager.getSyncManager().loginWithLegacyToken(email, token, this);
            } else {
                loginManager.getSyncManager().loginWithCredentials(email, token, this);
            }
            eventTracker.reportEvent(R.string.event_category_user_interaction,
                    R.string.event_action_onboarding, R.string.event_label_login_link);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        observer.register();
    }

    public void onResumed() {
    }

    public void onStop() {
        observer.unregister();
    }

    /**
     * Start a login with the email and password fields.
     *
     * @param v This value isn't used but required to process click events on a TextView.
     */
    public void onLoginClicked(View v) {
        // Invalid input is ignored without a message; the fragment's GO key also lands here, so
        // this check covers that path too.
        if (isFormValid()) {
            setInProgress(true);
            navigator.hideKeyboard();
            // The email is trimmed before it is saved and sent; the password is sent exactly as
            // typed.
            final String email = emailField.getText().trim();
            saveLastEmail(email);
            loginManager.getSyncManager().loginWithPassword(email, passwordField.getText(), this);
            eventTracker.reportEvent(R.string.event_category_user_interaction,
                    R.string.event_action_onboarding, R.string.event_label_login_manual);
        }
    }

    @Override
    protected void showResult(boolean inProgress) {
        if (inProgress) {
            // Clears any earlier message when a new attempt starts.
            messageResId.set(R.string.empty);

            emailEnabled.set(false);
            passwordEnabled.set(false);
            formAlpha.set(0.5f);

            // Set directly rather than through updateSubmitState, so a valid form cannot be
            // submitted again while a login runs.
            submitEnabled.set(false);
        } else {
            emailEnabled.set(true);
            passwordEnabled.set(true);
            formAlpha.set(1f);
            // Submit comes back only if the current input is still valid.
            updateSubmitState();
        }
    }

    /**
     * Keep SUBMIT button enabled status updated
     */
    private void updateSubmitState() {
        if (isFormValid()) {
            submitEnabled.set(true);
            submitAlpha.set(1f);
        } else {
            submitEnabled.set(false);
            submitAlpha.set(0.5f);
        }
    }

    /**
     * Validate the form for input errors.
     *
     * @return True if form is ready to process, otherwise false.
     */
    private boolean isFormValid() {
        // An email with surrounding spaces still passes because it is trimmed first. A password of
        // 8 characters passes and one of 7 fails; spaces in the password count toward the length,
        // since it is not trimmed.
        return  null != emailField && null != passwordField
                && Patterns.EMAIL_ADDRESS.matcher(emailField.getText().trim()).matches()
                && passwordField.getText().length() >= 8;
    }

    private void saveLastEmail(String lastEmail) {
        // Uses the same file and key as loadLastEmail, so the two form a round trip.
        preferences.putValue("com.belritra.scandium.APP", "com.belritra.scandium.LAST_EMAIL", lastEmail);
    }

    private String loadLastEmail() {
        return preferences.getString("com.belritra.scandium.APP", "com.belritra.scandium.LAST_EMAIL");
    }

    @Override
    public void onDataChanged(ThemeColors colors) {
        // errorVisibility changes only when the incoming colors carry this flag; otherwise it
        // keeps its last value.
        if (colors.hasFlag(32L)) {
            errorVisibility.set(colors.getColor(32));
        }
    }

    /**
     * Implemented by the hosting fragment; this class calls it when the form is pre-filled or a
     * login starts.
     */
    public interface LoginNavigator {
        void requestEmailFocus();
        void hideKeyboard();
    }
}
