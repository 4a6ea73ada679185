/*
 * Hosts the task list screen and forwards its lifecycle and menu events to a
 * TaskOverviewPresenter; the fragment also receives the presenter's callbacks. onCreate builds the
 * presenter, so onCreateView can bind it into the data-bound layout and attach its adapter to the
 * RecyclerView. onStart and onStop map to the presenter's onResume and onPause, and onResume only
 * tracks the screen.
 */
package com.belritra.scandium.ui.taskoverview;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.databinding.FragmentTaskOverviewBinding;
import com.belritra.scandium.ui.common.DividerItemDecoration;
import com.belritra.scandium.ui.navigation.BaseFragment;

public class TaskOverviewFragment extends BaseFragment implements TaskOverviewPresenter.TaskOverviewCallbacks {
    private TaskOverviewPresenter presenter;
    private FragmentTaskOverviewBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigator is the hosting activity when that activity implements
        // TaskOverviewNavigator; otherwise the presenter receives null.
        TaskOverviewPresenter.TaskOverviewNavigator navigator =
                getActivity() instanceof TaskOverviewPresenter.TaskOverviewNavigator ? (TaskOverviewPresenter.TaskOverviewNavigator) getActivity() : null;
        presenter = new TaskOverviewPresenter(getUiComponent(), this, navigator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_task_overview, container, false);
        binding.setItem(presenter);

        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(mgr);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setHasFixedSize(false);
        // The divider receives the icon column width, read from a dimension resource and truncated
        // to an int.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), (int) getResources().getDimension(R.dimen.task_overview_image_width)));

        binding.recyclerView.setAdapter(presenter.getAdapter());

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.trackScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onPause();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        presenter.createOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Default handling runs only when the presenter does not consume the item.
        return presenter.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    @Override public void onProgress(@StringRes int resource, int duration) {
        // Snackbar.make needs the fragment's view, so this callback has to arrive while the view
        // exists.
        Snackbar.make(getView(), resource, duration).show();
    }

    @Override public void onRefresh() {
        // The activity is null while the fragment is detached, and the menu rebuild is then
        // skipped. Invalidating the menu leads to onCreateOptionsMenu, where the presenter builds
        // the items again.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
