/*
 * Compound view that inflates a layout binding, places a WebsiteWebView created in code inside its
 * webViewLayout container, and wires a WebsiteViewModel to both. The view model gets page progress
 * from the web view. It calls back into this view through the Navigator interface for back,
 * forward and refresh, and this class serves those calls by delegating to the web view.
 */
package com.belritra.scandium.services.website;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.scandium.databinding.WebViewReplacementBinding;

/**
 * A view introducing a website view together with some controls.
 */
public class WebsiteView extends FrameLayout implements WebsiteViewModel.Navigator {
    private WebViewReplacementBinding binding;
    private WebsiteWebView webView;
    private WebsiteViewModel viewModel;

    public WebsiteView(@NonNull final Context context) {
        super(context);
        this.init(context);
    }

    public WebsiteView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public WebsiteView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Shared by all three constructors. The view model is built first because the binding and the
     * web view's progress listener both need it.
     */
    private void init(final Context context) {
        this.viewModel = new WebsiteViewModel(this);
        // Inflated without a parent, so its root has to be added to this FrameLayout explicitly at
        // the end.
        this.binding = WebViewReplacementBinding.inflate(LayoutInflater.from(context));
        this.binding.setViewModel(this.viewModel);

        this.webView = new WebsiteWebView(context);
        // Progress events are the only trigger that updates the navigation buttons' enabled state.
        this.webView.setProgressListener(this.viewModel);
        this.binding.webViewLayout.addView(this.webView);
        this.addView(this.binding.getRoot());
    }

    /**
     * Provides access to the web view.
     */
    public WebsiteWebView getWebView() {
        return this.webView;
    }

    /**
     * Sets if the controls for website navigation are visible or not.
     * @param visible {@code true} to show the controls, {@code false} to hide them from the user.
     */
    public void setControlsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden controls take no layout space.
        this.binding.controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goBack() {
        this.webView.goBack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canGoForward() {
        return this.webView.canGoForward();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goForward() {
        this.webView.goForward();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Refresh asks loadUrl for the current URL again, so it passes through the same client
        // callbacks and listeners as a new load.
        this.webView.loadUrl(this.webView.getUrl());
    }
}
