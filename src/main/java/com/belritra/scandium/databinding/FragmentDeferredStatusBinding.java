/*
 * Binds two view models to the fragment_deferred_status layout. A RequestFilter is forwarded into
 * an included header binding, and a RequestListPresenter's connectionVisibility drives the
 * visibility of a status text view. The root LinearLayout, the status TextView and an inner
 * LinearLayout are found by tag, the header through the include table, and the SwipeRefreshLayout
 * and RecyclerView by id. A change sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then updates this layout and always runs the header's pending work, and
 * invalidation and pending checks are passed on to the header as well.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.taskoverview.actions.RequestFilter;
import com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter;

public class FragmentDeferredStatusBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Only its visibility is bound, taken from the presenter's connectionVisibility.
     */
    private final TextView mboundView0StatusText;
    /**
     * Holds bindings slot 2, the container that hosts the included header.
     */
    private final android.widget.LinearLayout mboundView1;
    // variables
    private com.belritra.scandium.ui.taskoverview.actions.RequestFilter mHeaderViewModel;
    /**
     * Supplies connectionVisibility; replacing it moves the slot 0 listener on the next
     * executeBindings.
     */
    private com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter mStatusViewModel;
    /**
     * Found by id in slot 5 and never touched by executeBindings, so callers configure it
     * themselves.
     */
    public final android.support.v7.widget.RecyclerView recyclerView;
    /**
     * Binding of the included header. It keeps its own dirty state, so invalidation, pending
     * checks and execution are forwarded to it.
     */
    private final com.belritra.scandium.databinding.ViewDeferredHeaderBinding separatorView;
    public final android.support.v4.widget.SwipeRefreshLayout swipeToRefresh;

    // bit 0: status text visibility, bit 1: header view model, bit 2: status view model, bit 3: full rebind
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // Slot 2, the inner LinearLayout, includes view_deferred_header, whose binding lands in
        // slot 3; the table is sized for all 6 slots.
        sIncludes.setIncludes(2, 
            new String[] {"view_deferred_header"},
            new int[] {3},
            new int[] {R.layout.view_deferred_header});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with these ids land in slots 4 and 5; the constructor does not clear their tags.
        sViewsWithIds.put(R.id.swipe_to_refresh, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
    }
    public FragmentDeferredStatusBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, used for connectionVisibility.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView0StatusText = (TextView) bindings[1];
        this.mboundView0StatusText.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[2];
        this.mboundView1.setTag(null);
        this.separatorView = (com.belritra.scandium.databinding.ViewDeferredHeaderBinding) bindings[3];
        // Links the header binding to this one as its container, so the two are rebound together.
        setContainedBinding(this.separatorView);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[5];
        this.swipeToRefresh = (android.support.v4.widget.SwipeRefreshLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 alone forces every block in executeBindings, since both masks 0xd and 0xa
                // include 0x8. The header is invalidated separately because it keeps its own mask.
                mDirtyFlags = 0x8L;
        }
        separatorView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here too.
        if (separatorView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Id 1 takes a RequestFilter and id 2 a RequestListPresenter. A value of the wrong
            // type fails the cast, and any other id returns false.
            if (1 == variableId) {
                setHeaderViewModel((com.belritra.scandium.ui.taskoverview.actions.RequestFilter) variable);
            }
            else if (2 == variableId) {
                setStatusViewModel((com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setHeaderViewModel(com.belritra.scandium.ui.taskoverview.actions.RequestFilter HeaderViewModel) {
        this.mHeaderViewModel = HeaderViewModel;
        synchronized(this) {
            // Bit 1 is only in mask 0xa, so a new header model re-runs the header assignment but
            // not the connectionVisibility read.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setStatusViewModel(com.belritra.scandium.ui.taskoverview.actions.RequestListPresenter StatusViewModel) {
        this.mStatusViewModel = StatusViewModel;
        synchronized(this) {
            // Bit 2 is in mask 0xd, so a new presenter causes connectionVisibility to be re-read
            // and slot 0 to be re-registered.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeStatusViewModelStatusTextVisibility((android.databinding.ObservableInt) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeStatusViewModelStatusTextVisibility(android.databinding.ObservableInt StatusViewModelStatusTextVisibility, int fieldId) {
        switch (fieldId) {
            // Only field id 0, which signals a change of the whole int, marks bit 0.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RequestFilter headerViewModel = mHeaderViewModel;
        ObservableInt statusViewModelStatusTextVisibility = null;
        RequestListPresenter statusViewModel = mStatusViewModel;
        int statusTextVisibility = 0;

        // 0xd is bits 0, 2 and 3: a connectionVisibility change, a new presenter or a full rebind.
        // With no presenter the visibility stays 0, which is View.VISIBLE.
        if ((dirtyFlags & 0xdL) != 0) {
            if (statusViewModel != null) {
                statusViewModelStatusTextVisibility = statusViewModel.connectionVisibility;
            }
            updateRegistration(0, statusViewModelStatusTextVisibility);
            if (statusViewModelStatusTextVisibility != null) {
                statusTextVisibility = statusViewModelStatusTextVisibility.get();
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.mboundView0StatusText.setVisibility(statusTextVisibility);
        }
        // 0xa is bits 1 and 3; the header model is passed down even when it is null.
        if ((dirtyFlags & 0xaL) != 0) {
            this.separatorView.setViewModel(headerViewModel);
        }
        // Runs on every pass whatever bits were set, so changes recorded inside the header binding
        // are applied here as well.
        executeBindingsOn(separatorView);

    }

    public static FragmentDeferredStatusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDeferredStatusBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_deferred_status, null, false), bindingComponent);
    }

    public static FragmentDeferredStatusBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's marker tag; any other view, or a null tag, makes the
        // method throw.
        if (!"layout/fragment_deferred_status_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDeferredStatusBinding(bindingComponent, view);
    }
}
