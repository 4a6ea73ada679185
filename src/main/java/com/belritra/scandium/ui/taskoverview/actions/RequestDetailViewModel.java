/*
 * Holds the observable text, visibility and icon values for the request detail layout. The
 * fragment calls load, which binds DeferredHttpService and, once bound, fetches the request by id
 * from the worker and copies its fields into the observables through populate; unload releases the
 * binding. URL, headers, params, payload and form data are filled only when the wrapped request is
 * an HttpRequest. getAttempts and getStateIcon are static and read only the request passed to
 * them.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.hash.HashUtils;
import com.belritra.scandium.logging.ResourceProvider;
import com.belritra.scandium.net.Request;
import com.belritra.scandium.net.Response;
import com.belritra.scandium.net.deferred.DeferredRequest;
import com.belritra.scandium.net.deferred.DeferredRequest.RequestState;
import com.belritra.scandium.net.deferred.DeferredServiceBinder;
import com.belritra.scandium.net.deferred.DeferredWorker;
import com.belritra.scandium.net.http.HttpRequest;
import com.belritra.scandium.net.http.HttpResponse;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.ServiceBinding;
import com.belritra.scandium.ui.UiComponent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class RequestDetailViewModel {

    @Inject
    ResourceProvider resourceProvider;

    @Inject
    ServiceBinding<DeferredServiceBinder> serviceBinding;

    public final ObservableField<String> createdAtText;
    public final ObservableField<String> urlText;
    public final ObservableField<String> headersText;
    public final ObservableField<String> paramsText;
    /**
     * The three visibility fields start as View.GONE and become VISIBLE only when the matching
     * data is present and non-empty.
     */
    public final ObservableInt paramsVisibility;
    public final ObservableField<String> payloadText;
    public final ObservableInt payloadVisibility;
    public final ObservableField<String> formDataText;
    public final ObservableInt formDataVisibility;
    public final ObservableField<String> attemptsText;
    public final ObservableField<String> responseText;
    public final ObservableInt icon;

    private final String requestId;
    private final SimpleDateFormat dateFormat;

    public RequestDetailViewModel(@NonNull UiComponent component, @Nullable String requestId) {
        this.requestId = requestId;
        createdAtText = new ObservableField<>();
        urlText = new ObservableField<>();
        headersText = new ObservableField<>();
        paramsText = new ObservableField<>();
        paramsVisibility = new ObservableInt(View.GONE);
        payloadText = new ObservableField<>();
        payloadVisibility = new ObservableInt(View.GONE);
        formDataText = new ObservableField<>();
        formDataVisibility = new ObservableInt(View.GONE);
        attemptsText = new ObservableField<>();
        responseText = new ObservableField<>();
        icon = new ObservableInt();

        // Formats as day, abbreviated month, year, 24-hour time and time zone; Locale.US fixes the
        // month names regardless of the device language.
        dateFormat = new SimpleDateFormat("d MMM yyyy, HH:mm:ss z", Locale.US);

        // Fills resourceProvider and serviceBinding, which stay null until this call, so it must
        // run before load or populate.
        component.inject(this);
    }

    public void load() {
        serviceBinding.bind(DeferredHttpService.class, new ServiceBinding.ServiceBindingCallback<DeferredServiceBinder>() {
            @Override
            public void onServiceBound(DeferredServiceBinder binder) {
                DeferredWorker worker = binder.getWorker();
                // Without a worker or an id the observables keep their initial empty values.
                if (worker != null && requestId != null) {
                    populate(worker.getRequest(requestId));
                }
            }
        });
    }

    public void unload() {
        serviceBinding.unbind();
    }

    private void populate(DeferredRequest request) {
        createdAtText.set(dateFormat.format(request.getCreatedAt()));

        Request r = request.getRequest();
        if (r instanceof HttpRequest) {
            HttpRequest httpRequest = (HttpRequest) r;

            urlText.set(httpRequest.getUrl());

            paramsText.set(formatParams(httpRequest.getParams()));
            paramsVisibility.set(httpRequest.getParams().isEmpty() ? View.GONE : View.VISIBLE);

            Map<String, String> headers = httpRequest.getHeaders();
            // For URLs that HashUtils.isEmailOrEventUrl accepts, the displayed Authorization value
            // is masked with asterisks, and the entry is added even if the request had no such
            // header.
            if (HashUtils.isEmailOrEventUrl(httpRequest.getUrl())) {
                headers.put("Authorization", "******");
            }
            headersText.set(formatEntries(headers));

            // A null payload leaves the payload fields untouched, so visibility stays GONE; an
            // empty string is also shown as GONE.
            if (httpRequest.getPayload() != null) {
                payloadText.set(httpRequest.getPayload());
                payloadVisibility.set(httpRequest.getPayload().isEmpty() ? View.GONE : View.VISIBLE);
            }

            if (httpRequest.getFormData() != null) {
                formDataText.set(formatParams(httpRequest.getFormData()));
                formDataVisibility.set(httpRequest.getFormData().isEmpty() ? View.GONE : View.VISIBLE);
            }
        }

        // Shown as current attempts, maximum and the formatted time of the last state change,
        // through the deferred_request_detail_attempts string resource.
        Pair<Integer, Integer> attempts = getAttempts(request);
        attemptsText.set(resourceProvider.getFormattedString(R.string.deferred_request_detail_attempts,
                attempts.first, attempts.second, dateFormat.format(request.getLastStateChangedAt())));

        // An HTTP response takes precedence and shows status code and body on two lines; otherwise
        // the last failure's reason, or a fixed fallback string when that reason is null; with
        // neither, responseText stays unset.
        Response present = request.getResponse();
        if (present != null && present instanceof HttpResponse) {
            HttpResponse httpResponse = (HttpResponse) present;
            responseText.set(httpResponse.getCode() + "\n" + httpResponse.getBody());
        } else if (request.getLastFail() != null) {
            String reason = request.getLastFail().getReason();
            responseText.set(reason == null ? resourceProvider.getString(R.string.deferred_request_detail_no_fail_reason) : reason);
        }

        icon.set(getStateIcon(request));
    }

    /**
     * Keeps only entries whose key and value are both Strings and drops the rest, then formats
     * them like headers; a map of a to the Integer 1 and b to "x" yields just "b: x".
     */
    private String formatParams(Map<Object, Object> params) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                map.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return formatEntries(map);
    }

    /**
     * One "key: value" line per entry joined with newlines, in the map's iteration order, which a
     * HashMap does not define; an empty map gives an empty string.
     */
    private String formatEntries(Map<String, String> entries) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            list.add(entry.getKey() + ": " + entry.getValue());
        }
        return StringUtils.join(list, "\n");
    }

    /**
     * Returns (current, max) for display. With max unset or below 1 the request counts as a single
     * attempt: max becomes 1 and current is 0 while PENDING or INTERRUPTED, else 1, so a FAILED
     * request with a null max shows (1, 1). Otherwise the stored retries and max pass through
     * unchanged, for example (2, 5).
     */
    public static Pair<Integer, Integer> getAttempts(DeferredRequest request) {
        Integer current = request.getRetries();
        Integer max = request.getRequest().getMaxRetries();

        if (max == null || max < 1) {
            max = 1;
            if (request.getState() == RequestState.PENDING || request.getState() == RequestState.INTERRUPTED) {
                current = 0;
            } else {
                current = 1;
            }
        }

        return new Pair<>(current, max);
    }

    @DrawableRes
    public static int getStateIcon(DeferredRequest request) {
        // Any state not listed below leaves 0, which Android treats as no resource.
        int res = 0;
        switch (request.getState()) {
            case PENDING:
            case INTERRUPTED:
                res = R.drawable.ic_refresh_green;
                break;
            case FAILED:
                res = R.drawable.ic_error_red;
                break;
            case CANCELED:
                res = R.drawable.ic_clear_gray;
                break;
            case COMPLETED:
                res = R.drawable.ic_check_green;
                break;
        }
        return res;
    }

}
