/*
 * Hosts the database status screen. onCreate creates a DbStatusViewModel from the component, and
 * onCreateView binds it to the inflated layout. onStart and onStop start and stop the view model,
 * so its service binding and listeners exist only while the fragment is started.
 */
package com.belritra.scandium.ui.taskoverview;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentDbStatusBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

/**
 * Fragment that fetches and displays info about the local database.
 */
public class DbStatusFragment extends BaseFragment {

    private FragmentDbStatusBinding binding;
    private DbStatusViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the view model injects its dependencies from the component
        viewModel = new DbStatusViewModel(getComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_db_status, container, false);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing start here with stop in onStop keeps each bind matched by one unbind across
        // repeated start/stop cycles.
        viewModel.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.stop();
    }
}
