/*
 * Shows one deferred request's details: onCreate reads the optional REQUEST_ID string argument and
 * builds a RequestDetailViewModel with the fragment's component, onCreateView binds that model to
 * the inflated layout, and onStart and onStop call load and unload so the service binding lasts
 * only while the fragment is started.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.databinding.FragmentDeferredDetailBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

/**
 * A fragment for a {@link DeferredRequest} detail view.
 */
public class RequestDetailFragment extends BaseFragment {

    private FragmentDeferredDetailBinding binding;
    private RequestDetailViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing bundle or key gives a null id, which the view model accepts and then never
        // uses to populate anything.
        String requestId = args != null && args.containsKey("REQUEST_ID")
                ? args.getString("REQUEST_ID") : null;

        viewModel = new RequestDetailViewModel(getComponent(), requestId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDeferredDetailBinding.inflate(inflater);

        binding.setViewModel(viewModel);
        binding.executePendingBindings();

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.load();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.unload();
    }

}
