/*
 * Relays WebView progress and title events to at most one listener of each kind, each set
 * independently, and grants database quota requests. When a listener is null, its event reaches
 * only the base WebChromeClient behaviour.
 */
package com.belritra.scandium.services.website;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Custom WebChromeClient implementation observing progress and title changes of the website.
 */
public class WebsiteChromeClient extends WebChromeClient {
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }
    public interface TitleListener {
        void onReceivedTitle(String title);
    }

    private ProgressListener progressListener = null;
    private TitleListener titleListener = null;

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.progressListener != null) {
            this.progressListener.onProgressChanged(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }


    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size, whatever the current or total quota: an estimate of 5
        // MB yields a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Here the base class runs before the listener, the reverse of the progress callback
        // above.
        super.onReceivedTitle(view, title);
        if (this.titleListener != null) {
            this.titleListener.onReceivedTitle(title);
        }
    }
}
