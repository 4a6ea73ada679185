/*
 * Checks, under Robolectric, the filter header in the deferred status layout: the binding gets a
 * RequestFilter as its header view model, a count set on the filter must appear in the header, and
 * clicks on a state column and on the internal-request toggle must reach the filter's listener as
 * new filter states. Views are found by their visible label text, so a label change in the layout
 * breaks these lookups.
 */
package com.belritra.scandium.databinding;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.scandium.net.deferred.DeferredRequest.RequestState;
import com.belritra.scandium.ui.taskoverview.actions.RequestFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter header of the deferred request list, included in fragment_deferred_status: it shows
 * the counts its filter holds and turns a tap on a state into a new filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DeferredStatusBindingTest {

    @Test
    public void headerShowsCountsAndTapsToggleTheFilter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each FilterState the listener receives is recorded in order, so changes.get(0) is the
        // first click's result and changes.get(1) the second's.
        final List<RequestFilter.FilterState> changes = new ArrayList<>();
        RequestFilter filter = new RequestFilter(new RequestFilter.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(RequestFilter.FilterState filterState) {
                changes.add(filterState);
            }
        });

        FragmentDeferredStatusBinding binding = FragmentDeferredStatusBinding.inflate(LayoutInflater.from(activity));
        binding.setHeaderViewModel(filter);
        // The count is set after the view model is bound, and the main looper is idled next so the
        // binding's pending update reaches the views before they are read.
        filter.failedCount.set("3");
        shadowOf(Looper.getMainLooper()).idle();

        View root = binding.getRoot();
        TextView failedLabel = findText(root, "Failed");
        // The count is read as the first child of the column that holds the Failed label, so this
        // lookup depends on that child order.
        ViewGroup failedColumn = (ViewGroup) failedLabel.getParent();
        assertEquals("3", ((TextView) failedColumn.getChildAt(0)).getText().toString());

        // Pending and failed start selected; a tap on pending leaves only failed.
        ((View) findText(root, "Pending").getParent()).performClick();
        // One click gives exactly one listener call, and its states list then holds only FAILED.
        assertEquals(1, changes.size());
        assertEquals(Arrays.asList(RequestState.FAILED), changes.get(0).states);

        findText(root, "Hide internal requests").performClick();
        // The toggle's change is the second one recorded and must have hideInternal set.
        assertTrue(changes.get(1).hideInternal);
    }

    /**
     * Depth-first search from view, the view itself included, for the first TextView whose text
     * equals text exactly; it returns null when none matches, so a missing label ends in a
     * NullPointerException at the caller's getParent or performClick.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
