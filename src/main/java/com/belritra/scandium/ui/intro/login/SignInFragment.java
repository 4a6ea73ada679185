/*
 * Shows the email and password sign-in layout bound to a ManualLoginViewModel, and uses the
 * password field as the input whose GO key submits the login.
 */
package com.belritra.scandium.ui.intro.login;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentIntroSigninBinding;

public class SignInFragment extends BaseLoginFragment {

    private FragmentIntroSigninBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_signin, container, false);
        // viewModel was built in onCreate, which runs before onCreateView, so it is ready to bind
        // here.
        binding.setViewModel(viewModel);
        // Lets links in the instruction text respond to taps.
        binding.instructionText.setMovementMethod(LinkMovementMethod.getInstance());

        return binding.getRoot();
    }

    @Override
    protected LoginViewModel createViewModel() {
        // The activity becomes the pairing listener only if it implements the interface; otherwise
        // null is passed.
        BasePairingViewModel.PairingListener pairingListener = (getActivity() instanceof BasePairingViewModel.PairingListener)
                ? (BasePairingViewModel.PairingListener) getActivity() : null;
        return new ManualLoginViewModel(getComponent(), this, pairingListener);
    }

    @Override
    protected EditText getInputField() {
        // binding is set in onCreateView, which runs before onActivityCreated, where the base
        // class first calls this.
        return binding.passwordField;
    }
}
