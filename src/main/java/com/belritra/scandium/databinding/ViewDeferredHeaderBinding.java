/*
 * Drives the filter header from a RequestFilter view model. Each of the four request states shows
 * its count text, and its column is drawn at full or reduced alpha by its selection flag. A check
 * box mirrors hideInternal. Changes to these nine observables set their slot bit through
 * onFieldChange and schedule a rebind, and executeBindings then refreshes only the affected views.
 * Taps on the columns and the check box are forwarded by source id to the model's toggle methods.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belritra.scandium.ui.fonts.views.FontTextViewBold;
import com.belritra.scandium.ui.taskoverview.actions.RequestFilter;

/**
 * Binds the filter header of the deferred request list to a RequestFilter: one column per request
 * state with its count, dimmed while the state is not selected, and the hide-internal switch.
 * Bits 0 to 8 of mDirtyFlags belong to observable slots 0 to 8, 0x200 marks a new view model and
 * 0x400 a full rebind.
 */
public class ViewDeferredHeaderBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * Both null: mapBindings gets no included layouts and no views mapped by id alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    /**
     * Each column pairs a layout, which takes the tap and the alpha, with the bold count text it
     * holds.
     */
    private final LinearLayout pendingLayout;
    private final FontTextViewBold pendingCount;
    private final LinearLayout completedLayout;
    private final FontTextViewBold completedCount;
    private final LinearLayout failedLayout;
    private final FontTextViewBold failedCount;
    private final LinearLayout canceledLayout;
    private final FontTextViewBold canceledCount;
    /**
     * Shows hideInternal and sends its taps to toggleInternal.
     */
    private final CheckBox hideInternalCheck;
    // variables
    private RequestFilter mViewModel;
    // callbacks
    private final View.OnClickListener mCallback1;
    /**
     * Callbacks 1 to 4 serve the state columns in the order pending, completed, failed, canceled,
     * and callback 5 serves the check box.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback5;
    // dirty flags
    private long mDirtyFlags = -1;

    public ViewDeferredHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // 9 observable slots: the four counts, the four selections and hideInternal.
        super(bindingComponent, root, 9);
        // 10 views: the root at index 0, then each layout followed by its count at 1 to 8, and the
        // check box at 9.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tags used to find the views are cleared once each view is held in a field.
        this.mboundView0.setTag(null);
        this.pendingLayout = (LinearLayout) bindings[1];
        this.pendingLayout.setTag(null);
        this.pendingCount = (FontTextViewBold) bindings[2];
        this.pendingCount.setTag(null);
        this.completedLayout = (LinearLayout) bindings[3];
        this.completedLayout.setTag(null);
        this.completedCount = (FontTextViewBold) bindings[4];
        this.completedCount.setTag(null);
        this.failedLayout = (LinearLayout) bindings[5];
        this.failedLayout.setTag(null);
        this.failedCount = (FontTextViewBold) bindings[6];
        this.failedCount.setTag(null);
        this.canceledLayout = (LinearLayout) bindings[7];
        this.canceledLayout.setTag(null);
        this.canceledCount = (FontTextViewBold) bindings[8];
        this.canceledCount.setTag(null);
        this.hideInternalCheck = (CheckBox) bindings[9];
        this.hideInternalCheck.setTag(null);
        // Ties this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        // Source ids 1 to 5 come back through _internalCallbackOnClick.
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 5);
        // Replaces the initial -1 with 0x400, which every block's mask contains, so the first pass
        // binds all ten views and attaches the five listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x400 alone already selects every block.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether a slot or the variable, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts only BR.viewModel, which is 2. The cast is unchecked, so a value that is neither
        // a RequestFilter nor null throws ClassCastException.
        if (2 == variableId) {
            setViewModel((RequestFilter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(RequestFilter ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x200 is in all nine property masks but not in the listener block's 0x400. A new
            // model therefore re-reads and re-registers every observable while the listeners stay.
            mDirtyFlags |= 0x200L;
        }
        // Tells listeners on this binding that variable 2 changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public RequestFilter getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot marks only its own bit, and only for property id 0 (all properties).
        if (localFieldId >= 0 && localFieldId < 9 && fieldId == 0) {
            synchronized(this) {
                // E.g. a failedSelected change in slot 5 sets 1L << 5 = 0x20, which only the
                // failed layout's alpha block, mask 0x620, includes.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a change arriving during this pass sets a
            // fresh bit and is bound on the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RequestFilter viewModel = mViewModel;
        ObservableField<String> pendingCountField = null;
        ObservableBoolean pendingSelectedField = null;
        ObservableField<String> completedCountField = null;
        ObservableBoolean completedSelectedField = null;
        ObservableField<String> failedCountField = null;
        ObservableBoolean failedSelectedField = null;
        ObservableField<String> canceledCountField = null;
        ObservableBoolean canceledSelectedField = null;
        ObservableBoolean hideInternalField = null;

        // With no view model every field stays null. Registrations are dropped, counts show null
        // text, every column gets alpha 0.4 and the box is unchecked.
        if (viewModel != null) {
            pendingCountField = viewModel.pendingCount;
            pendingSelectedField = viewModel.pendingSelected;
            completedCountField = viewModel.completedCount;
            completedSelectedField = viewModel.completedSelected;
            failedCountField = viewModel.failedCount;
            failedSelectedField = viewModel.failedSelected;
            canceledCountField = viewModel.canceledCount;
            canceledSelectedField = viewModel.canceledSelected;
            hideInternalField = viewModel.hideInternal;
        }

        // Each block runs for its own slot bit, a new view model (0x200) or a full rebind (0x400).
        if ((dirtyFlags & 0x601L) != 0) {
            // updateRegistration moves slot 0's listener to the current field, or drops it when
            // the field is null, so only the shown model's changes reach onFieldChange.
            updateRegistration(0, pendingCountField);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pendingCount, pendingCountField != null ? pendingCountField.get() : null);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            updateRegistration(1, pendingSelectedField);
            // E.g. pendingSelected false, or missing, gives alpha 0.4, and true gives 1.
            this.pendingLayout.setAlpha(selectionAlpha(pendingSelectedField));
        }
        if ((dirtyFlags & 0x604L) != 0) {
            updateRegistration(2, completedCountField);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.completedCount, completedCountField != null ? completedCountField.get() : null);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            updateRegistration(3, completedSelectedField);
            this.completedLayout.setAlpha(selectionAlpha(completedSelectedField));
        }
        if ((dirtyFlags & 0x610L) != 0) {
            updateRegistration(4, failedCountField);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.failedCount, failedCountField != null ? failedCountField.get() : null);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            updateRegistration(5, failedSelectedField);
            this.failedLayout.setAlpha(selectionAlpha(failedSelectedField));
        }
        if ((dirtyFlags & 0x640L) != 0) {
            updateRegistration(6, canceledCountField);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.canceledCount, canceledCountField != null ? canceledCountField.get() : null);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            updateRegistration(7, canceledSelectedField);
            this.canceledLayout.setAlpha(selectionAlpha(canceledSelectedField));
        }
        // 0x700 is 0x400 | 0x200 | 0x100, where 0x100 is slot 8's bit.
        if ((dirtyFlags & 0x700L) != 0) {
            updateRegistration(8, hideInternalField);
            // A missing field leaves the box unchecked.
            this.hideInternalCheck.setChecked(hideInternalField != null && hideInternalField.get());
        }
        // The listeners read the view model at click time, so they are set once.
        if ((dirtyFlags & 0x400L) != 0) {
            // The listener order must match the source ids that _internalCallbackOnClick switches
            // on.
            this.pendingLayout.setOnClickListener(mCallback1);
            this.completedLayout.setOnClickListener(mCallback2);
            this.failedLayout.setOnClickListener(mCallback3);
            this.canceledLayout.setOnClickListener(mCallback4);
            this.hideInternalCheck.setOnClickListener(mCallback5);
        }
    }

    /**
     * A selected state shows at full strength, an unselected one dimmed.
     */
    private static float selectionAlpha(ObservableBoolean selected) {
        // Null counts as not selected, so a column without a model or field is dimmed.
        return selected != null && selected.get() ? 1f : 0.4f;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        RequestFilter viewModel = mViewModel;
        // Taps before a model is set, or after it is set to null, do nothing.
        if (viewModel == null) {
            return;
        }
        // Ids follow the constructor: 1 to 4 are the state columns in layout order and 5 is the
        // check box. Any other id matches no case and does nothing.
        switch (sourceId) {
            case 1:
                viewModel.togglePending();
                break;
            case 2:
                viewModel.toggleCompleted();
                break;
            case 3:
                viewModel.toggleFailed();
                break;
            case 4:
                viewModel.toggleCanceled();
                break;
            case 5:
                viewModel.toggleInternal();
                break;
        }
    }

    public static ViewDeferredHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from any other layout is refused, and the message carries its tag.
        if (!"layout/view_deferred_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewDeferredHeaderBinding(bindingComponent, view);
    }
}
