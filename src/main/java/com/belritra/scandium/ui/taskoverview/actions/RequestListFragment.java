/*
 * Hosts the deferred request list: onCreate builds a RequestFilter and a RequestListPresenter
 * wired to each other, onCreateView binds both to the layout and hands the presenter's adapter and
 * refresh listener to the views, and the start, stop and destroy callbacks drive the presenter's
 * load, unload and destroy. It also receives the presenter's loading flag to show the
 * swipe-refresh spinner.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.databinding.FragmentDeferredStatusBinding;
import com.belritra.scandium.ui.navigation.BaseFragment;

/**
 * RequestListFragment displays the list of deferred requests.
 */
public class RequestListFragment extends BaseFragment implements RequestListPresenter.OnLoadingListener {

    private RequestFilter filter;
    private RequestListPresenter presenter;
    private FragmentDeferredStatusBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity receives row clicks only if it implements OnRequestClickListener;
        // otherwise null is passed and the presenter ignores clicks.
        RequestListPresenter.OnRequestClickListener requestClickListener = null;
        if (getActivity() instanceof RequestListPresenter.OnRequestClickListener) {
            requestClickListener = ((RequestListPresenter.OnRequestClickListener) getActivity());
        }

        filter = new RequestFilter(new RequestFilter.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(RequestFilter.FilterState filterState) {
                // The filter is created before the presenter exists, so this guard covers any
                // callback arriving in that gap.
                if (presenter != null) {
                    presenter.onFilterChanged(filterState);
                }
            }
        });

        presenter = new RequestListPresenter(getComponent(), filter, this, requestClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDeferredStatusBinding.inflate(inflater);

        binding.setStatusViewModel(presenter);
        binding.setHeaderViewModel(filter);
        binding.executePendingBindings();

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setAdapter(presenter.getAdapter());

        binding.swipeToRefresh.setOnRefreshListener(presenter);

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.load();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // Called by the presenter when an update starts, on the thread that asked for it, and from
        // a main-thread runnable when it ends; binding exists only after onCreateView.
        binding.swipeToRefresh.setRefreshing(loading);
    }

}
