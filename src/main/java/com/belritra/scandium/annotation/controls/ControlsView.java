/*
 * Builds the controls panel: inflates the bound layout, gives it a new ControlsViewModel, and
 * fills two ExpandingRoundButtons from that model, subButton with one dot per size whose inner
 * disc grows with the size and mainButton with one plain dot per color. Each button's starting
 * selection is set before its listener, so those initial selections are not reported to the view
 * model.
 */
package com.belritra.scandium.annotation.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belritra.scandium.annotation.databinding.ViewControlBinding;

import java.util.List;

public class ControlsView extends FrameLayout {

    private ViewControlBinding binding;
    private ControlsViewModel viewModel;

    public ControlsView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = ViewControlBinding.inflate(inflater);

        viewModel = new ControlsViewModel();
        binding.setViewModel(viewModel);

        List<Integer> sizes = viewModel.getSizes();
        // Span between the first and last size, 80 - 24 = 56 with the model's defaults; it must be
        // nonzero or the fractions become NaN or infinite.
        float total = sizes.get(0) - sizes.get(sizes.size() - 1);
        for (int size : sizes) {
            // Maps the first size to 0.6 and the last to 0.1 linearly: 80 gives 0.6, 56 gives 0.6
            // - 0.5 * 24 / 56 ≈ 0.386, 40 gives ≈ 0.243, 24 gives 0.1.
            float fraction = 0.6F - (0.5F * (sizes.get(0) - size)) / total;
            binding.subButton.addSubButton(new ColorDotView(context, fraction));
        }
        binding.subButton.setSelectedSubButton(viewModel.getColorIndex());
        binding.subButton.setListener(viewModel.colorSelector);

        for (int color : viewModel.getColors()) {
            binding.mainButton.addSubButton(new ColorDotView(context, 0.0F, color));
        }
        binding.mainButton.setSelectedSubButton(viewModel.getSizeIndex());
        binding.mainButton.setListener(viewModel.sizeSelector);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The binding was inflated without a parent, so its root gets match-parent params here.
        addView(binding.getRoot(), params);
    }

    public ControlsViewModel getViewModel() {
        return viewModel;
    }
}
