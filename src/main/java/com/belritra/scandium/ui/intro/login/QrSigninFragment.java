/*
 * Shows the QR sign-in screen and acts as the view model's Navigator. A scanner view built from
 * the view model's settings is placed into the layout; scanning starts on resume and stops on
 * pause. When the view model calls setScanning(true), a three-pass explainer animation moves the
 * phone, mask, code and check icons; a cancel, or the end of the third pass, calls
 * onHideQrClicked. setCameraActive switches the scanner overlay between two styles on the UI
 * thread.
 */
package com.belritra.scandium.ui.intro.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belritra.picker.PickerView;
import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentIntroQrSigninBinding;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class QrSigninFragment extends BaseFragment implements QrLoginViewModel.Navigator {
    private FragmentIntroQrSigninBinding binding;
    private AnimatorSet animatorSet;
    private PickerView scannerView;

    /**
     * Protected so that a subclass can supply its own model through createViewModel.
     */
    protected QrLoginViewModel viewModel;

    /**
     * Index of the current animation pass; the chain restarts while it is below 2, so it runs
     * three passes from zero.
     */
    private int loopCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
    }

    protected QrLoginViewModel createViewModel() {
        QrLoginViewModel.QrLoginListener listener = null;
        if (getActivity() instanceof QrLoginViewModel.QrLoginListener) {
            listener = (QrLoginViewModel.QrLoginListener) getActivity();
        }

        // The host activity must implement PermissionRequest.PermissionProvider because it is cast
        // without a check; only the QR listener is optional.
        return new QrLoginViewModel(getUiComponent(), this, listener, (PermissionRequest.PermissionProvider) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_qr_signin, container, false);
        binding.setModel(viewModel);

        scannerView = new PickerView(getContext(), viewModel.createScannerSettings());
        scannerView.getOverlayView().setGuiStyle(2);
        scannerView.getOverlayView().setTorchEnabled(false);
        scannerView.getOverlayView().setViewfinderDimension(0.7f, 0.5f, 0.5f, 0.5f);
        // The view model receives scan results directly as the scanner's listener.
        scannerView.setOnScanListener(viewModel);
        binding.scannerContainer.addView(scannerView);

        // Runs once after the first layout pass: the scanner takes the container's measured
        // height, and the listener then removes itself so later layouts do not repeat this.
        binding.scannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = binding.scannerContainer.getHeight();
                scannerView.getLayoutParams().height = height;
                binding.scannerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return binding.getRoot();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Scanning is tied to the resumed state; onPause stops it again.
        viewModel.startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.stopScan();
    }

    private void startAnimation() {
        animatorSet = new AnimatorSet();

        // Each pair moves one view along x in two legs of 1800 ms, with positions converted in
        // createAnimator; for example, the phone icon goes from -110 to 90, then from 90 to 290.
        ObjectAnimator phone1 = createAnimator(binding.phoneIcon, -110, 90);
        ObjectAnimator phone2 = createAnimator(binding.phoneIcon, 90, 290);

        ObjectAnimator mask1 = createAnimator(binding.codeMask, -106, 94);
        ObjectAnimator mask2 = createAnimator(binding.codeMask, 94, 294);

        ObjectAnimator code1 = createAnimator(binding.codeImage, 205, 5);
        ObjectAnimator code2 = createAnimator(binding.codeImage, 5, -195);

        // During the first leg, check1 holds the check icon at 13 while scale1X and scale1Y keep
        // it at zero scale, so it stays invisible.
        ObjectAnimator check1 = createAnimator(binding.checkIcon, 13, 13);

        ObjectAnimator scale1X = ObjectAnimator.ofFloat(binding.checkIcon, "scaleX", 0f, 0f);
        scale1X.setDuration(400);
        ObjectAnimator scale1Y = ObjectAnimator.ofFloat(binding.checkIcon, "scaleY", 0f, 0f);
        scale1Y.setDuration(400);

        ObjectAnimator scale2X = ObjectAnimator.ofFloat(binding.checkIcon, "scaleX", 0f, 1f);
        scale2X.setDuration(400);
        ObjectAnimator scale2Y = ObjectAnimator.ofFloat(binding.checkIcon, "scaleY", 0f, 1f);
        scale2Y.setDuration(400);

        ObjectAnimator check = createAnimator(binding.checkIcon, 13, -189);

        // The sequence fixes three stages: the first-leg moves, then a 400 ms growth of the check
        // icon from scale 0 to 1, then the second-leg moves. The playTogether calls attach the
        // remaining animators to each stage's anchor.
        animatorSet.playSequentially(phone1, scale2X, phone2);
        animatorSet.playTogether(phone1, mask1, code1, check1, scale1X, scale1Y);
        animatorSet.playTogether(scale2X, scale2Y);
        animatorSet.playTogether(phone2, mask2, code2, check);

        // On the third pass the header fades out over 1000 ms alongside the second leg.
        if (loopCount == 2) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(binding.header, "alpha", 1f, 0f);
            fade.setDuration(1000);
            animatorSet.playTogether(phone2, fade);
        }

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel still ends in onAnimationEnd, so the flag set in onAnimationCancel is
                // what ends the loop there.
                if (!cancelled && loopCount < 2) {
                    loopCount++;
                    startAnimation();
                } else {
                    // after the last loop or a cancel, leave the QR animation
                    viewModel.onHideQrClicked(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        animatorSet.start();
    }

    private ObjectAnimator createAnimator(final View animationView, int... positions) {
        float[] motions = new float[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // Each position goes through the view model's loginService.toPixels before it becomes
            // an x value.
            motions[i] = viewModel.loginService.toPixels(positions[i]);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(animationView, "x", motions);
        animator.setDuration(1800);
        return animator;
    }

    @Override
    public void onScanSuccess() {
        // Both scanner calls come from the view model through the Navigator interface; this one
        // restarts scanning.
        scannerView.startScanning();
    }

    @Override
    public void onScanStopped() {
        scannerView.stopScanning();
    }

    @Override
    public void setScanning(boolean scanning) {
        // true starts a pass from the current loopCount. false cancels a running set, which
        // through the end listener leads to onHideQrClicked, and switches the overlay style.
        if (scanning) {
            startAnimation();
        } else {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            setCameraActive(false);
        }
    }

    // switch the scanner between active and animation mode
    @Override
    public void setCameraActive(final boolean active) {
        // With no attached activity there is no UI thread to post to, so the style change is
        // dropped; the two style values are the ones already used in onCreateView.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        scannerView.getOverlayView().setGuiStyle(2);
                    } else {
                        scannerView.getOverlayView().setGuiStyle(0);
                    }
                }
            });
        }
    }
}
