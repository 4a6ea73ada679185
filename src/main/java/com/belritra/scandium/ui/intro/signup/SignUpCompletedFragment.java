/*
 * Shows the screen that follows a finished sign-up by reusing the login flow. The base fragment's
 * view model is created here as a SignUpCompletedPresenter and bound to the inflated layout. The
 * layout's input view is then handed back to the base class through getInputField.
 */
package com.belritra.scandium.ui.intro.signup;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentIntroSignupCompletedBinding;
import com.belritra.scandium.ui.intro.login.BaseLoginFragment;
import com.belritra.scandium.ui.intro.login.BasePairingViewModel;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

public class SignUpCompletedFragment extends BaseLoginFragment {
    private FragmentIntroSignupCompletedBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_signup_completed, container, false);
        // Binds the view model held by the base class, so the layout's bindings read from the
        // presenter made in createViewModel.
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    protected LoginViewModel createViewModel() {
        // The hosting activity is passed as the pairing listener only when it implements the
        // interface; otherwise null goes in, which the presenter's constructor accepts.
        BasePairingViewModel.PairingListener pairingListener = null;
        if (getActivity() instanceof BasePairingViewModel.PairingListener) {
            pairingListener = (BasePairingViewModel.PairingListener) getActivity();
        }
        // This fragment itself is passed as the login navigator.
        return new SignUpCompletedPresenter(getUiComponent(), this, pairingListener);
    }

    @Override
    protected EditText getInputField() {
        // Reads from binding, so it only works after onCreateView has set that field.
        return binding.mboundView1;
    }
}
