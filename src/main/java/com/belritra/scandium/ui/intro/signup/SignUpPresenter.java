/*
 * Drives the sign-up form through data binding. Observable fields hold each input's text, enabled
 * state and alpha, and every text change or country choice reruns validateForm to switch the
 * sign-up button on or off. onSignUpClick locks the form and sends the entered data with the
 * selected country code to registerDevice. Its callback then either tells the host the sign-up is
 * complete, or shows an error and unlocks the form. The signingUp flag, shared by these steps and
 * refresh, keeps a restart from unlocking the form mid-request.
 */
package com.belritra.scandium.ui.intro.signup;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.network.BroadcastNetworkMonitor;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.binding.ObservableText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

public class SignUpPresenter {
    private static final Uri TERMS_URI = Uri.parse("https://accounts.example/account/terms/terms.pdf");

    /**
     * Callbacks the fragment supplies for actions that need the view: scrolling the page and
     * launching a URI.
     */
    public interface SignUpView {
        void scrollToBottom();
        void openUri(Uri uri);
    }

    /**
     * Optional activity callbacks; every use checks for null, because a host that does not
     * implement this arrives as null.
     */
    public interface SignUpHost {
        void onProgressChanged(boolean inProgress);
        void showSignUpComplete(String email);
    }

    @Inject
    @Named("activity")
    Context context;
    @Inject
    EventReporter analytics;
    @Inject
    ResourceProvider resourceProvider;
    @Inject
    BroadcastNetworkMonitor deviceInfo;
    @Inject
    BelritraBootstrap accountManager;

    /**
     * Public so the fragment can attach it to the email field.
     */
    public final ImeActionHandler editorListener = new ImeActionHandler();

    public final ObservableText firstNameField = new ObservableText();
    public final ObservableBoolean firstNameEnabled = new ObservableBoolean(true);
    public final ObservableFloat firstNameAlpha = new ObservableFloat(1.0f);

    public final ObservableText lastNameField = new ObservableText();
    public final ObservableBoolean lastNameEnabled = new ObservableBoolean(true);
    public final ObservableFloat lastNameAlpha = new ObservableFloat(1.0f);

    public final ObservableText passwordField = new ObservableText();
    public final ObservableBoolean passwordEnabled = new ObservableBoolean(true);
    public final ObservableFloat passwordAlpha = new ObservableFloat(1.0f);

    public final ObservableText emailField = new ObservableText();
    public final ObservableBoolean emailEnabled = new ObservableBoolean(true);
    public final ObservableFloat emailAlpha = new ObservableFloat(1.0f);

    public final ObservableField<String> errorMessage = new ObservableField<>();
    public final ObservableInt errorVisibility = new ObservableInt(View.GONE);

    /**
     * The button starts disabled at half opacity; validateForm decides its state from then on.
     */
    public final ObservableBoolean signUpEnabled = new ObservableBoolean(false);
    public final ObservableFloat signUpAlpha = new ObservableFloat(0.5f);

    public final ObservableField<Spanned> termsText = new ObservableField<>();

    protected final FontArrayAdapter<CountryItem> countryAdapter;
    /**
     * Null until the fragment copies the spinner's first selection; validateForm treats null as an
     * incomplete form.
     */
    public CountryItem selectedCountry;
    /**
     * Each new choice is stored and the form revalidated; when nothing is selected, the previous
     * value is kept.
     */
    AdapterView.OnItemSelectedListener countryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedCountry = (CountryItem) parent.getItemAtPosition(position);
            validateForm();
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {}
    };

    private final SignUpView listener;
    private final SignUpHost hostListener;
    private boolean signingUp = false;

    public SignUpPresenter(@NonNull UiComponent uiComponent, @NonNull SignUpView listener, @Nullable SignUpHost hostListener) {
        // Injection must come first, because the adapter and terms text below read context and
        // resourceProvider.
        uiComponent.inject(this);

        this.listener = listener;
        this.hostListener = hostListener;

        // One listener is shared by all four text fields, so a change in any of them revalidates
        // the whole form.
        final ObservableText.TextListener textListener = new ObservableText.TextListener() {
            @Override public void onTextChanged(String newText) {
                validateForm();
            }
        };

        firstNameField.setListener(textListener);
        lastNameField.setListener(textListener);
        passwordField.setListener(textListener);
        emailField.setListener(textListener);

        // The country found from the network or SIM is marked selected and sorted first; if
        // neither reports one, US is used.
        countryAdapter = new FontArrayAdapter<>(context, R.layout.spinner, buildCountries(getCountryCode()));
        countryAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        // ARGB hex; the first two characters (alpha) are dropped for the HTML color
        final String blue_hex = Integer.toHexString(resourceProvider.getColor(R.color.app_blue));
        // Joins three resource strings into one HTML string, wrapping the middle one in a font tag
        // with the blue colour. For example, a colour of 0xff1e88e5 gives the hex "ff1e88e5" and
        // the tag colour #1e88e5.
        termsText.set(Html.fromHtml(resourceProvider.getString(R.string.terms_and_conditions)
                + " <font color='#" + blue_hex.substring(2) + "'>"
                + resourceProvider.getString(R.string.terms_and_conditions_2)
                + "</font>"
                + resourceProvider.getString(R.string.terms_and_conditions_3)
        ));
    }

    public void refresh() {
        // Skipped while a request is pending, so a restart during sign-up does not unlock the
        // locked fields.
        if (!signingUp) {
            enableFields();
            validateForm();
        }
    }

    public void trackScreen() {
        analytics.reportScreen(R.string.screen_sign_up);
    }

    private void validateForm() {
        if (!firstNameField.getText().isEmpty()
                && !lastNameField.getText().isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()
                && selectedCountry != null) {
            enableSignUp();
        } else {
            disableSignUp();
        }
    }

    private void disableSignUp() {
        signUpEnabled.set(false);
        signUpAlpha.set(0.5f);
    }

    private void enableSignUp() {
        signUpEnabled.set(true);
        signUpAlpha.set(1.0f);
    }

    private void enableFields() {
        setFieldsEnabled(true, 1.0f);
    }

    /**
     * Locked fields are dimmed to 0.8 alpha; enableFields restores 1.0.
     */
    private void disableFields() {
        setFieldsEnabled(false, 0.8f);
    }

    /**
     * Applies one enabled state and alpha to the four text fields; the country choice is not
     * touched.
     */
    private void setFieldsEnabled(boolean enabled, float alpha) {
        firstNameEnabled.set(enabled);
        firstNameAlpha.set(alpha);

        lastNameEnabled.set(enabled);
        lastNameAlpha.set(alpha);

        passwordEnabled.set(enabled);
        passwordAlpha.set(alpha);

        emailEnabled.set(enabled);
        emailAlpha.set(alpha);
    }

    /**
     * A null message hides the error but leaves the last text in place; any other message replaces
     * the text and shows it.
     */
    public void showError(String message) {
        if (message == null) {
            errorVisibility.set(View.GONE);
        } else {
            errorMessage.set(message);
            errorVisibility.set(View.VISIBLE);
        }
    }

    /**
     * Entries are keyed by country code, so locales that share a country become one entry, with
     * the last such locale setting its display name. Codes that are not exactly two capital
     * letters are skipped, such as the empty country of a language-only locale or a numeric region
     * like "419".
     */
    private ArrayList<CountryItem> buildCountries(@Nullable String countryCode) {
        if (countryCode == null) {
            countryCode = "US";
        }

        Map<String, CountryItem> result = new HashMap<>();
        Pattern pattern = Pattern.compile("^[A-Z]{2}$");

        for (Locale locale : Locale.getAvailableLocales()) {
            Matcher matcher = pattern.matcher(locale.getCountry());
            if (matcher.matches()) {
                boolean isSelected = locale.getCountry().equals(countryCode);
                result.put(locale.getCountry(), new CountryItem(locale.getCountry(), locale.getDisplayCountry(), isSelected));
            }
        }

        ArrayList<CountryItem> list = new ArrayList<>(result.values());
        // The one selected item sorts before all others; the rest follow in order of display name.
        Collections.sort(list, new Comparator<CountryItem>() {
            @Override
            public int compare(CountryItem lhs, CountryItem rhs) {
                if (lhs.selected) {
                    return -1;
                } else if (rhs.selected) {
                    return 1;
                }
                return lhs.name.compareTo(rhs.name);
            }
        });

        return list;
    }

    /**
     * Prefers the network country and falls back to the SIM country when that is null or empty. An
     * empty result becomes null, and the rest is upper-cased with Locale.US so the mapping does
     * not depend on the device language; "de" becomes "DE".
     */
    private String getCountryCode() {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getNetworkCountryIso();

        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = telephonyManager.getSimCountryIso();
        }

        if (countryCode != null) {
            if (countryCode.isEmpty()) {
                countryCode = null;
            } else {
                countryCode = countryCode.toUpperCase(Locale.US);
            }
        }

        return countryCode;
    }

    /**
     * One spinner entry. ArrayAdapter shows toString, the display name, as the row text, while
     * code is what registerDevice receives.
     */
    public static class CountryItem {
        final String code;
        final String name;
        final boolean selected;

        public CountryItem(String code, String name, boolean selected) {
            this.code = code;
            this.name = name;
            this.selected = selected;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public void onSignUpClick(View view) {
        // Order matters: the old error is hidden and the form locked before the request starts.
        // signingUp is set so that refresh cannot unlock the form in the meantime.
        showError(null);
        disableFields();
        disableSignUp();

        signingUp = true;

        if (hostListener != null) {
            hostListener.onProgressChanged(true);
        }

        accountManager.getSyncManager().registerDevice(firstNameField.getText(), lastNameField.getText(), passwordField.getText(), selectedCountry.code, emailField.getText(),
                new DeviceAccessService.SignupCallback() {
                    @Override
                    public void onSuccess() {
                        if (hostListener != null) {
                            hostListener.showSignUpComplete(emailField.getText());
                        }

                        signingUp = false;

                        analytics.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_sign_up_success);
                    }

                    @Override
                    public void onError(DeviceAccessService.SignupError error, int responseCode) {
                        // EMAIL_CONFLICT formats the entered email into its message. UNKNOWN picks
                        // a retry message when the network monitor reports a connection, and a
                        // network message otherwise.
                        switch (error) {
                            case EMAIL_CONFLICT:
                                showError(String.format(Locale.US, resourceProvider.getString(R.string.email_already_registered), emailField.getText()));
                                break;
                            case UNKNOWN:
                                showError(resourceProvider.getString(deviceInfo.isConnected() ? R.string.cant_process_try_again : R.string.pairing_failed_network));
                                break;
                        }

                        // Unlocks the form and revalidates so the button matches the current
                        // input, then ends progress and clears signingUp.
                        enableFields();
                        validateForm();

                        if (hostListener != null) {
                            hostListener.onProgressChanged(false);
                        }

                        signingUp = false;

                        // The failure event also carries the response code.
                        analytics.reportEvent(R.string.event_category_network, R.string.event_action_onboarding, R.string.event_label_sign_up_failure, responseCode);
                    }
                }
        );

        // Reports the click right after registerDevice is called, whether or not a callback has
        // run yet.
        analytics.reportEvent(R.string.event_category_user_interaction, R.string.event_action_onboarding, R.string.event_label_sign_up);
    }

    public void onTermsClick(View view) {
        listener.openUri(TERMS_URI);
    }

    /**
     * Handles only IME_ACTION_NEXT: it hides the keyboard, asks the view to scroll to the bottom
     * and returns true, which consumes the action. Every other action returns false and keeps its
     * default handling.
     */
    class ImeActionHandler implements TextView.OnEditorActionListener {
        private ImeActionHandler() {}

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                listener.scrollToBottom();
                handled = true;
            }

            return handled;
        }
    }
}
