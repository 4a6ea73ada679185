/*
 * Hosts the welcome screen: it builds an IntroWelcomeViewModel in onCreate, binds it to the
 * fragment_intro_welcome layout and reports a screen view on every resume.
 */
package com.belritra.scandium.ui.intro;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.IntroBaseBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class IntroWelcomeFragment extends BaseFragment {
    private IntroBaseBinding binding;
    private IntroWelcomeViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is optional; when the host activity does not implement WelcomeListener, the
        // sign-in and scan clicks do nothing.
        IntroWelcomeViewModel.WelcomeListener listener = null;

        if (getActivity() instanceof IntroWelcomeViewModel.WelcomeListener) {
            listener = (IntroWelcomeViewModel.WelcomeListener)getActivity();
        }

        viewModel = new IntroWelcomeViewModel(getUiComponent(), listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_welcome, container, false);
        binding.setViewModel(viewModel);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.trackScreen();
    }
}
