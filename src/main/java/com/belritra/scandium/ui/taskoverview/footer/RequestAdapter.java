/*
 * Bridges a list of DeferredRequest to a RecyclerView. Request rows are inflated with data
 * binding, and each row holder gets its own RequestItemViewModel that forwards clicks to the
 * select listener. The single trailing footer row is bound to one RequestCardViewModel shared by
 * every footer holder. During binding, a holder whose view model is null is treated as the footer.
 */
package com.belritra.scandium.ui.taskoverview.footer;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.RequestItemBinding;
import com.belritra.scandium.databinding.ViewDeferredFooterBinding;
import com.belritra.scandium.net.deferred.DeferredRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the deferred requests, one row each, followed by a footer that loads more. setRequests
 * only swaps the list; the caller dispatches the changes (a DiffUtil result), whose payloads are
 * ignored: a changed row is bound again in full.
 */
public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.BindingHolder> {

    public interface RequestSelectListener {
        void onRequestSelected(DeferredRequest request);
    }

    private static final int TYPE_REQUEST = 0;
    private static final int TYPE_FOOTER = 1;

    private final RequestSelectListener selectListener;
    private final RequestCardViewModel footerViewModel;
    /**
     * Starts empty, so before the first setRequests the list shows only the footer (item count 1).
     */
    private List<DeferredRequest> requests = new ArrayList<>();

    public RequestAdapter(@NonNull RequestSelectListener selectListener,
                          @NonNull RequestCardViewModel.RequestCardListener cardListener) {
        this.selectListener = selectListener;
        this.footerViewModel = new RequestCardViewModel(cardListener);
    }

    public void setRequests(@NonNull List<DeferredRequest> requests) {
        // The given list is kept by reference and no notify call is made, so the caller must
        // dispatch the changes after swapping.
        this.requests = requests;
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, which is always last.
        return requests.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 requests, positions 0 to 2 are request rows and position 3 is the footer.
        return position < requests.size() ? TYPE_REQUEST : TYPE_FOOTER;
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_REQUEST) {
            RequestItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_deferred_request, parent, false);
            // Each request holder owns its view model, so recycling a row only calls setRequest on
            // it again.
            RequestItemViewModel viewModel = new RequestItemViewModel(selectListener);
            binding.setViewModel(viewModel);
            return new BindingHolder(binding, viewModel);
        }
        ViewDeferredFooterBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_deferred_footer, parent, false);
        binding.setHandler(footerViewModel);
        // The null view model is what onBindViewHolder uses to recognise a footer holder.
        return new BindingHolder(binding, null);
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        if (holder.viewModel != null) {
            holder.viewModel.setRequest(requests.get(position));
        }
        // Applies the bindings immediately, so a recycled row shows its new request in this frame
        // instead of the previous one until the next frame.
        holder.binding.executePendingBindings();
    }

    static class BindingHolder extends RecyclerView.ViewHolder {
        final android.databinding.ViewDataBinding binding;
        final RequestItemViewModel viewModel;

        BindingHolder(android.databinding.ViewDataBinding binding, RequestItemViewModel viewModel) {
            super(binding.getRoot());
            this.binding = binding;
            this.viewModel = viewModel;
        }
    }
}
