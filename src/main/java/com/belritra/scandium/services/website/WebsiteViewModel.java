/*
 * Holds observable state for the website controls: the progress bar's value and visibility, and
 * the clickability and opacity of the back, forward and refresh buttons. It also turns button
 * clicks into Navigator calls. State is recomputed only when a progress update arrives, so the
 * buttons reflect the navigation history as of the last progress event.
 */
package com.belritra.scandium.services.website;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.view.View;

public class WebsiteViewModel implements WebsiteChromeClient.ProgressListener {
    public final ObservableInt progress = new ObservableInt(0);
    public final ObservableInt progressVisibility = new ObservableInt(View.GONE);
    public final ObservableBoolean backButtonClickable = new ObservableBoolean(false);
    /**
     * The initial alpha of 0.4 is replaced by 0.3 or 1 on the first progress update.
     */
    public final ObservableFloat backButtonAlpha = new ObservableFloat(0.4f);
    public final ObservableBoolean forwardButtonClickable = new ObservableBoolean(false);
    public final ObservableFloat forwardButtonAlpha = new ObservableFloat(0.4f);
    public final ObservableBoolean refreshButtonClickable = new ObservableBoolean(false);
    public final ObservableFloat refreshButtonAlpha = new ObservableFloat(0.4f);

    private final Navigator navigator;

    public interface Navigator {
        boolean canGoBack();
        void goBack();
        boolean canGoForward();
        void goForward();
        void refresh();
    }

    public WebsiteViewModel(@NonNull Navigator navigator) {
        this.navigator = navigator;
    }

    public void onBack() {
        this.navigator.goBack();
    }

    public void onForward() {
        this.navigator.goForward();
    }

    public void onRefresh() {
        this.navigator.refresh();
    }



    @Override
    public void onProgressChanged(int progress) {
        // At 100 the bar hides and refresh becomes enabled. For example, progress 60 shows the bar
        // at 60 and dims refresh to 0.3.
        this.progressVisibility.set(progress == 100 ? View.GONE : View.VISIBLE);
        this.progress.set(progress);

        // Back and forward state come from the navigator's current history, queried once for the
        // click flag and once more for the alpha.
        this.backButtonClickable.set(this.navigator.canGoBack());
        this.backButtonAlpha.set(this.navigator.canGoBack() ? 1f : 0.3f);
        this.forwardButtonClickable.set(this.navigator.canGoForward());
        this.forwardButtonAlpha.set(this.navigator.canGoForward() ? 1f : 0.3f);
        this.refreshButtonClickable.set(progress == 100);
        this.refreshButtonAlpha.set(progress == 100 ? 1f : 0.3f);
    }
}
