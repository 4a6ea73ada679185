/*
 * Binds the external sign-in fragment's layout to an ExternalAuthPresenter, whose single
 * observable visibility value shows or hides the container layout. The web view is only mapped by
 * id and exposed. setViewModel, invalidateAll and the field callback each set a bit in
 * mDirtyFlags. executeBindings clears those bits and, if any were set, re-registers on the
 * presenter's visibility field and applies it to containerLayout.
 */
package com.belritra.scandium.databinding;

import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.scandium.BR;
import com.belritra.scandium.R;
import com.belritra.scandium.ui.auth.ExternalAuthPresenter;
import com.belritra.scandium.ui.auth.ExternalAuthWebView;

public class FragmentAuthExtBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // The web view is found by id at index 2 and has no binding expression, so it keeps its
        // tag.
        sViewsWithIds.put(R.id.web_view, 2);
    }
    @NonNull
    public final RelativeLayout containerLayout;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    @SuppressWarnings("unused")
    public final ExternalAuthWebView webView;
    @Nullable
    private ExternalAuthPresenter viewModel;
    /**
     * 0x1 marks slot 0 (visibility), 0x2 marks a new presenter and 0x4 marks invalidateAll. All
     * three share one mask.
     */
    private long mDirtyFlags = -1L;

    public FragmentAuthExtBinding(@Nullable final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // There is one observable slot, while the mapped array holds three views.
        super(bindingComponent, root, 1);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, sViewsWithIds);
        this.containerLayout = (RelativeLayout) bindings[1];
        this.containerLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.webView = (ExternalAuthWebView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 alone is enough, since executeBindings tests every bit at once.
            mDirtyFlags = 0x4L;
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
    public boolean setVariable(final int variableId, @Nullable final Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 2 is accepted; any other id returns false.
            case 2 :
                setViewModel((ExternalAuthPresenter) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable final ExternalAuthPresenter ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Null is allowed; once bound, the container gets visibility 0, which is View.VISIBLE.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 exists, and any other slot returns false.
                return onVisibilityFieldChange((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onVisibilityFieldChange(final ObservableInt ViewModelVisibility, final int fieldId) {
        switch (fieldId) {
            // Only a whole-object change marks the slot dirty and returns true.
            case BR._all: {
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
        long dirtyFlags;
        // The bits are copied and cleared under the lock, so a change during the pass triggers
        // another one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewModelVisibilityGet = 0;
        final ExternalAuthPresenter viewModel = this.viewModel;

        // 0x7 covers every bit, so any change re-reads and re-registers the single field.
        // Registration runs even with null so the old presenter's field is released.
        if ((dirtyFlags & 0x7L) != 0) {
                ObservableInt ViewModelVisibility = null;
                if (viewModel != null) {
                    // read viewModel.visibility
                    ViewModelVisibility = viewModel.visibility;
                }
                updateRegistration(0, ViewModelVisibility);
                if (ViewModelVisibility != null) {
                    // read viewModel.visibility.get()
                    ViewModelVisibilityGet = ViewModelVisibility.get();
                }
        }
        // The same mask applies, so the visibility is rewritten on every pass that had any bit
        // set.
        if ((dirtyFlags & 0x7L) != 0) {
			this.containerLayout.setVisibility(ViewModelVisibilityGet);
        }
    }
    @Nullable
    public static FragmentAuthExtBinding bind(@NonNull final View view, @Nullable final android.databinding.DataBindingComponent component) {
        // Any view without this layout's tag makes bind throw instead of returning a binding.
        if (!"layout/fragment_auth_ext_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAuthExtBinding(component, view);
    }
}
