/*
 * Keeps one request row in step with its view model. Setting a view model, or a change to one of
 * its observables, only records a dirty bit and asks for a rebind. executeBindings later takes the
 * bits and updates just the views whose masks they hit. It re-registers each observable in its
 * slot so that later changes come back through onFieldChange. A tap on the row is passed to the
 * view model's onClick.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.scandium.annotation.controls.ControlsViewModel;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewSemibold;
import com.belritra.scandium.ui.taskoverview.footer.RequestItemViewModel;

/**
 * Binds one row of the deferred request list (view_deferred_request) to a RequestItemViewModel.
 * Bits 0 to 2 of mDirtyFlags belong to stateIcon, titleText and attemptsText, 0x8 marks a new
 * view model and 0x10 a full rebind.
 */
public class RequestItemBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * Both null: mapBindings gets no included layouts and no views mapped by id alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    private final ImageView stateIcon;
    private final FontTextViewSemibold titleText;
    private final FontTextView attemptsText;
    // variables
    private RequestItemViewModel mViewModel;
    /**
     * The single listener has source id 1 and routes taps to _internalCallbackOnClick, so it never
     * needs replacing when the view model changes.
     */
    private final View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = -1;

    public RequestItemBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observable slots, matching the three bits onFieldChange accepts. 4 is
        // the number of views mapBindings returns: the row at 0, then the icon, title and attempts
        // views.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tags used to find the views are cleared once each view is held in a field.
        this.mboundView0.setTag(null);
        this.stateIcon = (ImageView) bindings[1];
        this.stateIcon.setTag(null);
        this.titleText = (FontTextViewSemibold) bindings[2];
        this.titleText.setTag(null);
        this.attemptsText = (FontTextView) bindings[3];
        this.attemptsText.setTag(null);
        // Ties this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        mCallback1 = new OnClickListener(this, 1);
        // Replaces the initial -1 with 0x10, which every block's mask holds, so the first pass
        // binds all three views and attaches the listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x10 alone already selects every block.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 2 is BR.viewModel. Any other id, such as BR._all or headerViewModel, is refused with
        // false.
        if (2 == variableId) {
            setViewModel((RequestItemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(RequestItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is in the masks of the three property blocks but not in the 0x10-only listener
            // block. A new model, or null, therefore re-reads and re-registers every observable
            // while the listener stays.
            mDirtyFlags |= 0x8L;
        }
        // Tells listeners on this binding that variable 2 changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public RequestItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot marks only its own bit, and only for property id 0 (all properties).
        if (localFieldId >= 0 && localFieldId < 3 && fieldId == 0) {
            // E.g. a titleText change in slot 1 sets 1L << 1 = 0x2, which only the title block's
            // mask 0x1a includes.
            synchronized(this) {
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
        RequestItemViewModel viewModel = mViewModel;
        ObservableInt viewModelStateIcon = null;
        ObservableField<String> viewModelTitleText = null;
        ObservableField<String> viewModelAttemptsText = null;
        // With no view model all three fields stay null: the registrations are dropped and the
        // views get icon 0 and null text.
        if (viewModel != null) {
            viewModelStateIcon = viewModel.stateIcon;
            viewModelTitleText = viewModel.titleText;
            viewModelAttemptsText = viewModel.attemptsText;
        }

        // 0x19 = 0x10 | 0x8 | 0x1. E.g. flags of 0x1 run only this block, since 0x1 & 0x1a and 0x1
        // & 0x1c are 0.
        if ((dirtyFlags & 0x19L) != 0) {
            // Moves slot 0's listener to the current observable, or drops it when that is null.
            updateRegistration(0, viewModelStateIcon);
            ControlsViewModel.setImageSrc(this.stateIcon, viewModelStateIcon != null ? viewModelStateIcon.get() : 0);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            updateRegistration(1, viewModelTitleText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleText != null ? viewModelTitleText.get() : null);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            updateRegistration(2, viewModelAttemptsText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.attemptsText, viewModelAttemptsText != null ? viewModelAttemptsText.get() : null);
        }
        // The listener reads the view model at click time, so it is set once.
        if ((dirtyFlags & 0x10L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Without a view model the tap is dropped. sourceId is not checked, as callback 1 is the
        // only one.
        RequestItemViewModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.onClick(callbackArg_0);
        }
    }

    public static RequestItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from any other layout is refused, and the message carries its tag.
        if (!"layout/view_deferred_request_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RequestItemBinding(bindingComponent, view);
    }
}
