/*
 * Shows the intro loading step. It creates an IntroLoadingViewModel that reports to the host
 * activity and binds it to the layout. It then recolors and starts the frame animation on the
 * icon. The model refreshes once the activity exists and logs the screen on every resume.
 */
package com.belritra.scandium.ui.intro;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.color.ColorFilters;
import com.belritra.scandium.databinding.FragmentIntroLoadingBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class IntroLoadingFragment extends BaseFragment {

    private FragmentIntroLoadingBinding binding;
    private IntroLoadingViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that does not implement LoadingListener yields a null listener instead of a cast
        // failure.
        IntroLoadingViewModel.LoadingListener listener = (getActivity() instanceof IntroLoadingViewModel.LoadingListener) ? (IntroLoadingViewModel.LoadingListener) getActivity() : null;
        viewModel = new IntroLoadingViewModel(getUiComponent(), listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_loading, container, false);
        binding.setModel(viewModel);

        // The cast requires the icon's background to be an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) binding.icon.getBackground();

        float[] srcHsv = {0,0,0};
        Color.RGBToHSV(57, 192, 204, srcHsv);


        float[] dstHsv = {0,0,0};
        int dstColor = ContextCompat.getColor(getContext(), R.color.primary_action);
        Color.RGBToHSV(Color.red(dstColor), Color.green(dstColor), Color.blue(dstColor), dstHsv);

        // The fourth argument is the hue gap between the fixed source color and primary_action.
        // The int cast truncates toward zero, so a gap of -3.7 becomes -3.
        anim.setColorFilter(ColorFilters.createColorFilter(0,0,20,(int)((dstHsv[0] - srcHsv[0]))));
        anim.start();

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.trackScreen();
    }


}
