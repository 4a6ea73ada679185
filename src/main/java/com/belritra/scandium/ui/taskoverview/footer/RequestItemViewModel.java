/*
 * Turns one DeferredRequest into observable text and an icon for a data-bound row. setRequest
 * fills the title, the attempts line and the state icon, reusing the attempt counting and icon
 * choice of RequestDetailViewModel. onClick hands the most recently set request to the select
 * listener. The adapter reuses rows, so each setRequest call overwrites all three observables and
 * the stored request.
 */
package com.belritra.scandium.ui.taskoverview.footer;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.http.HttpRequest;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailViewModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;

/**
 * One row of the deferred request list: the state icon, what was requested and how many attempts
 * were made. A click selects the request.
 */
public class RequestItemViewModel {

    /**
     * Set by the application component from the constructor; setRequest needs it to format the
     * attempts line.
     */
    @Inject
    ResourceProvider resourceProvider;

    public final ObservableInt stateIcon = new ObservableInt(0);
    public final ObservableField<String> titleText = new ObservableField<>();
    public final ObservableField<String> attemptsText = new ObservableField<>();

    private final RequestAdapter.RequestSelectListener listener;
    // Same format as the detail screen.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy, HH:mm:ss z", Locale.US);
    /**
     * Stays null until the first setRequest, and onClick drops clicks made before then.
     */
    private DeferredRequest request;

    public RequestItemViewModel(@NonNull RequestAdapter.RequestSelectListener listener) {
        this.listener = listener;
        // Injection runs inside the constructor, so resourceProvider is already set when the
        // adapter first calls setRequest.
        ScandiumApplication.applicationComponent.inject(this);
    }

    public void setRequest(@NonNull DeferredRequest request) {
        this.request = request;

        Request r = request.getRequest();
        // HTTP requests show their method and URL; other kinds show their tag.
        if (r instanceof HttpRequest) {
            HttpRequest httpRequest = (HttpRequest) r;
            titleText.set(httpRequest.getMethod() + " " + httpRequest.getUrl());
        } else {
            titleText.set(r.getTag());
        }

        // The pair's first and second values are passed as the first two format arguments, and the
        // formatted time of the last state change as the third.
        Pair<Integer, Integer> attempts = RequestDetailViewModel.getAttempts(request);
        attemptsText.set(resourceProvider.getFormattedString(R.string.deferred_request_detail_attempts,
                attempts.first, attempts.second, dateFormat.format(request.getLastStateChangedAt())));
        stateIcon.set(RequestDetailViewModel.getStateIcon(request));
    }

    public void onClick(View view) {
        if (request != null) {
            listener.onRequestSelected(request);
        }
    }
}
