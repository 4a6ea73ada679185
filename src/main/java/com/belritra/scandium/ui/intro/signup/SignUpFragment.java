/*
 * Hosts the sign-up form. A SignUpPresenter is created in onCreate, bound to the inflated layout
 * in onCreateView, and given the email field's editor actions and the country spinner. Each start
 * calls refresh and each resume reports the screen. The fragment also implements the presenter's
 * SignUpView callbacks, scrolling the page and opening links in another app.
 */
package com.belritra.scandium.ui.intro.signup;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentIntroSignupBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class SignUpFragment extends BaseFragment implements SignUpPresenter.SignUpView {
    private FragmentIntroSignupBinding binding;
    private SignUpPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SignUpPresenter.SignUpHost listener = null;
        if (getActivity() instanceof SignUpPresenter.SignUpHost) {
            listener = (SignUpPresenter.SignUpHost) getActivity();
        }
        // Created in onCreate so it exists before onCreateView binds it. The host listener is the
        // activity only when it implements SignUpHost, and null otherwise.
        presenter = new SignUpPresenter(getUiComponent(), this, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_signup, container, false);
        binding.setViewModel(presenter);

        binding.emailEdit.setOnEditorActionListener(presenter.editorListener);

        binding.countrySpinner.setAdapter(presenter.countryAdapter);
        // Setting the adapter selects its first item, which buildCountries sorts to be the
        // detected country. The selection is copied here before the listener is attached, so
        // validateForm sees a country from the start.
        presenter.selectedCountry = (SignUpPresenter.CountryItem) binding.countrySpinner.getSelectedItem();
        binding.countrySpinner.setOnItemSelectedListener(presenter.countryListener);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; the presenter ignores it while a sign-up request is pending.
        presenter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.trackScreen();
    }

    @Override
    public void scrollToBottom() {
        // Looks up the scroll view across the whole activity, not only this fragment's layout.
        final NestedScrollView scrollView = (NestedScrollView) getActivity().findViewById(R.id.nested_scroll);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void openUri(Uri uri) {
        // ACTION_VIEW lets another app on the device open the terms document.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
