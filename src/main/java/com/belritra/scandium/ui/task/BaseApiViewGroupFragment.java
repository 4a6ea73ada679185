package com.belritra.scandium.ui.task;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.databinding.FragmentTaskBinding;
import com.belritra.scandium.ui.lifecycle.BaseFragment;
import com.belritra.scandium.ui.views.SizeChangeAwareRelativeLayout;
import com.belritra.scandium.logging.Logger;

/**
 * Generified Abstract Base Task Fragment
 */
public abstract class BaseApiViewGroupFragment<V extends ApiViewModel> extends BaseFragment implements ViewManager, SizeChangeAwareRelativeLayout.OnSizeChangedListener {

    @SuppressWarnings("WeakerAccess")
    protected FragmentTaskBinding binding;
    @SuppressWarnings("WeakerAccess")
    protected V viewModel;

    /**
     * Starts at 0. Until onSizeChanged2 reports a height, resizeSubview computes a height of 0 for
     * any weight.
     */
    private int rootHeight = 0;
    /**
     * Last subview and the state applied to it. onSizeChanged2 applies this state again when the
     * root height changes.
     */
    private View subview = null;
    private Position subviewAlignment = Position.TOP;
    private float subviewWeight = 1f;
    private int subviewVisibility = View.GONE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = createViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTaskBinding.inflate(inflater);
        binding.rootView.setOnSizeChangedListener(this);
        // Read right after inflation, before layout, so this is normally 0. The real height
        // arrives through onSizeChanged2.
        rootHeight = binding.getRoot().getHeight();
        // The binding gets the instance created in onCreate.
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    /**
     * Adds an overlay on top of the root view.
     * @param view overlay
     * @return success status
     */
    @Override
    public boolean addOverlay(final View view) {
        // Returns false when binding, root view or view is null. Only a missing binding is logged.
        // Layout params other than RelativeLayout ones are replaced with MATCH_PARENT, so the
        // overlay covers the root.
        boolean okSoFar = false;

        if (null != this.binding) {
            if (null != this.binding.rootView && null != view) {
                if (null == view.getLayoutParams() || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                binding.rootView.addView(view);
                okSoFar = true;
            }
        } else {
            Logger.error("BaseApiViewGroupFragment", "Adding overlay failed - no binding");
        }
        return okSoFar;
    }

    @Override
    public void removeOverlay(final View view) {
        // Requires onCreateView to have run, because binding is dereferenced without a check.
        if (null != this.binding.rootView && null != view) {
            binding.rootView.removeView(view);
        }
    }

    @Override
    public View inflateSubview(@LayoutRes int layoutResId) {
        // for adding to our pre-configured main container
        return null != this.getActivity()? this.getActivity().getLayoutInflater().inflate(layoutResId, binding.mainContainer, false)
                : null; // without parent would loose layout-specific prop
    }

    @Override
    public boolean addSubview(View view, float weight, Position alignment) {
        boolean subviewAdded = false;

        // Requires binding to be set. A null view also takes the error branch, whose message names
        // only the container.
        if (null != this.binding.mainContainer && null != view) {

            if (null == view.getLayoutParams() || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Uses the same alignment for both arguments, so resizeSubview never re-adds the view
            // here. The view starts as GONE.
            resizeSubview(view, weight, alignment, alignment, View.GONE);

            // insert at beginning or end
            binding.mainContainer.addView(view, Position.TOP == alignment ? 0 : -1);
            subviewAdded = true;
            // Only one subview is tracked. A later add replaces this reference.
            this.subview = view;

        } else {
            Logger.error("BaseApiViewGroupFragment", "Adding subview failed - no main container");
        }
        return subviewAdded;
    }

    @Override
    public void removeSubview(final View view) {
        if (null != binding.mainContainer && null != view) {
            binding.mainContainer.removeView(view);
        }
        // Cleared even when the removed view is not the tracked subview.
        this.subview = null;
    }

    /**
     * Adjusts subview height, alignment and visibility. The height is the root height times the weight;
     * a weight of 0 hides the subview.
     * @param view container
     * @param weight expected/new weight
     * @param alignment current alignment
     * @param newAlignment expected/new alignment
     * @param newVisibility expected/new visibility
     * @return whether the subview was re-added for a new alignment
     */
    @Override
    public boolean resizeSubview(View view, float weight, Position alignment, Position newAlignment, int newVisibility) {
        boolean fullyHandled = false;

        this.subviewWeight = weight;
        this.subviewAlignment = newAlignment;
        this.subviewVisibility = newVisibility;

        // Truncated to int. For example, a root height of 1200 and a weight of 0.25 give 300.
        int newHeight = (int)(this.rootHeight * weight);

        if (null != view) {
            if (0f != weight) {
                // Needs layout params on the view, which addSubview guarantees. A weight of 0
                // leaves the height unchanged.
                view.getLayoutParams().height = newHeight;
            }

            // UNDEFINED keeps the current position. The re-add calls resizeSubview again with
            // equal alignments, so the recursion stops after one level.
            if (alignment != newAlignment && Position.UNDEFINED != newAlignment) {

                removeSubview(view);
                addSubview(view, weight, newAlignment);
                this.subviewVisibility = newVisibility;
                fullyHandled = true;
            }

            // Comes after the re-add so that it overrides the GONE that addSubview applies. A
            // weight of 0 always hides the view, whatever newVisibility is.
            if (0f == weight) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(newVisibility);
            }
        }

        if (null != binding.mainContainer) {
            binding.mainContainer.invalidate(); // force redraw
        }
        return fullyHandled;
    }

    @Override
    public void addWebViewReplacement(View view) {
        this.binding.webViewReplacement.addView(view);
    }

    /**
     * Shows or hides the web view replacement; the web view gets the opposite visibility.
     * @param visibility using View.GONE etc
     */
    @Override
    public void setWebViewReplacementVisibility(int visibility) {
        this.binding.webViewReplacement.setVisibility(visibility);
        // Only GONE on the replacement shows the web view. INVISIBLE or VISIBLE hides it.
        this.binding.webView.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void removeWebViewReplacement(View view) {
        this.binding.webViewReplacement.removeView(view);
    }

    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        this.rootHeight = h;
        // re-apply the subview size for the new root height
        if (null != this.subview) {
            // Same alignment in both arguments, so this only resizes and never re-adds.
            resizeSubview(this.subview, this.subviewWeight, this.subviewAlignment, this.subviewAlignment, this.subviewVisibility);
        }
    }

    /**
     * Called from onCreate.
     */
    public abstract V createViewModel();
}
