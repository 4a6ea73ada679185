/*
 * Shows the app's about page. onCreate builds an AboutViewModel with this fragment as its
 * AboutView, and onCreateView inflates the layout and binds that view model to it.
 * onActivityCreated then asks the view model to load, and the view model calls back into showHtml
 * to fill the web view.
 */
package com.belritra.scandium.ui.taskoverview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.databinding.FragmentAboutBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class AboutFragment extends BaseFragment implements AboutViewModel.AboutView {

    private FragmentAboutBinding binding;
    private AboutViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the view model injects its dependencies from the component
        viewModel = new AboutViewModel(getComponent(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadAbout calls showHtml, which writes to binding, so loading waits until onCreateView
        // has assigned it.
        viewModel.loadAbout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment reports the screen again.
        viewModel.trackScreen();
    }

    /**
     * '%' is escaped before '#' so that the "%23" made for each '#' is not escaped a second time;
     * "#FF0000" becomes "%23FF0000".
     */
    @Override
    public void showHtml(String html) {
        // Unencoded data ends at a '#', which the page's colour values contain.
        binding.webView.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");
    }
}
