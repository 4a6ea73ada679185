/*
 * Hosts a login form whose view model a subclass supplies, and forwards the fragment lifecycle to
 * it. The view model is built in onCreate and reads credentials from the arguments in
 * onActivityCreated. It is refreshed in onStart, told of onResume and stopped in onStop. The
 * fragment also acts as the view model's LoginNavigator, focusing the input field and hiding the
 * soft keyboard when asked.
 */
package com.belritra.scandium.ui.intro.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.scandium.ui.navigation.BaseFragment;

public abstract class BaseLoginFragment<V extends LoginViewModel> extends BaseFragment implements LoginViewModel.LoginNavigator {

    protected V viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it exists before subclasses bind it in onCreateView and before
        // any later lifecycle callback uses it.
        viewModel = createViewModel();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there are any arguments that contain credentials, try and log in with them
        String email = null;
        String authToken = null;
        boolean legacy = false;

        Bundle arguments = getArguments();
        if (null != arguments) {
            email = arguments.getString("ARG_EMAIL");
            // ARG_AUTH_TOKEN wins when both keys are present; legacy is set only when
            // ARG_AUTH_TOKEN_V1 is present without it, which selects the legacy token login.
            if (arguments.containsKey("ARG_AUTH_TOKEN")) {
                authToken = arguments.getString("ARG_AUTH_TOKEN");
            } else if (arguments.containsKey("ARG_AUTH_TOKEN_V1")) {
                authToken = arguments.getString("ARG_AUTH_TOKEN_V1");
                legacy = true;
            }
        }

        // Log in when pressing keyboard
        getInputField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action submits; returning false for any other action leaves it to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    viewModel.onLoginClicked(null);
                    return true;
                }
                return false;
            }
        });

        // Start a login that uses the passed email and token
        viewModel.loginWithToken(email, authToken, legacy);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.onResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.onStop();
    }

    protected abstract EditText getInputField();

    protected abstract V createViewModel();

    @Override
    public void requestEmailFocus() {
        getInputField().requestFocus();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
