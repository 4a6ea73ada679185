package com.belritra.scandium.ui.taskoverview.footer;

import android.support.annotation.NonNull;

/**
 * Backs the footer card below the deferred request list. Its button asks for the next page.
 */
public class RequestCardViewModel {

    public interface RequestCardListener {
        void onLoadMore();
    }

    private final RequestCardListener listener;

    public RequestCardViewModel(@NonNull RequestCardListener listener) {
        this.listener = listener;
    }

    public void onRequestClicked() {
        listener.onLoadMore();
    }
}
