/*
 * Binds a RequestDetailViewModel to the thirteen views of the fragment_deferred_detail layout: a
 * root LinearLayout, text views and one ImageView. Twelve observable members of the view model
 * each own a local field id from 0 to 11 and a matching bit in mDirtyFlags, and setViewModel and
 * invalidateAll set the two higher bits. A change reported through onFieldChange only marks its
 * bit and asks for a rebind. Later, executeBindings takes and clears the whole mask under the
 * object lock, re-reads just the flagged observables and pushes their values into the views.
 * Instances come from inflate or bind, which check the root's layout tag first.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.annotation.controls.ControlsViewModel;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewBold;
import com.belritra.scandium.ui.taskoverview.actions.RequestDetailViewModel;

public class FragmentDeferredDetailBinding extends ViewDataBinding {
    /**
     * Null because this layout includes no other layouts; mapBindings receives it as is.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is looked up by resource id; each of the 13 views is reached by its
     * index in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // variables
    private RequestDetailViewModel mViewModel;
    // bits 0-11: observable fields of the view model, bit 12: view model, bit 13: full rebind
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Shows urlText; it is rewritten when bit 7 (0x80), the view-model bit or the full-rebind bit
     * is set.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView1;
    /**
     * Shows attemptsText (bit 8, 0x100).
     */
    private final FontTextViewBold mboundView10;
    /**
     * Shows responseText (bit 5, 0x20).
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView11;
    /**
     * Receives icon (bit 11, 0x800) through ControlsViewModel.setImageSrc rather than a text
     * setter.
     */
    private final ImageView mboundView12;
    /**
     * Shows createdAtText (bit 0, 0x1).
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView2;
    /**
     * Label of the first detail row; only its visibility is bound, from paramsVisibility (bit 9,
     * 0x200).
     */
    private final FontTextViewBold mboundView3;
    /**
     * Shows paramsText (bit 6, 0x40) and shares paramsVisibility with mboundView3, so the label
     * and value hide together.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView4;
    /**
     * Shows headersText (bit 2, 0x4).
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView5;
    /**
     * Label of the second detail row; its visibility follows payloadVisibility (bit 3, 0x8).
     */
    private final FontTextViewBold mboundView6;
    /**
     * Shows payloadText (bit 1, 0x2) and takes the same payloadVisibility value as mboundView6.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView7;
    /**
     * Label of the third detail row; its visibility follows formDataVisibility (bit 4, 0x10).
     */
    private final FontTextViewBold mboundView8;
    /**
     * Shows formDataText (bit 10, 0x400), and its visibility is shared with mboundView8.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView9;

    /**
     * Takes a root that is already inflated and whose views carry binding tags. The 12 passed to
     * the superclass is the number of observable slots that updateRegistration uses (ids 0 to 11).
     * The 13 passed to mapBindings is the length of the bindings array, one entry per view index
     * from 0 to 12.
     */
    public FragmentDeferredDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 12);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout marker tag once the view is held in a field; every bound view below
        // gets the same treatment.
        this.mboundView0.setTag(null);
        this.mboundView1 = (FontTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (FontTextViewBold) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (FontTextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (ImageView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView2 = (FontTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (FontTextViewBold) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (FontTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (FontTextViewBold) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (FontTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (FontTextViewBold) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (FontTextView) bindings[9];
        this.mboundView9.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with the full-rebind bit and schedules
        // the first executeBindings. Every view is therefore filled once, even before a view model
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 13 (0x2000) alone forces a full refresh, because every mask tested in
                // executeBindings includes 0x2000. All twelve values are then re-read and all
                // views rewritten, so any earlier single bits can be dropped.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, meaning a recorded change has not yet been consumed by
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the only variable this layout accepts. A value that is not a
        // RequestDetailViewModel fails the cast with ClassCastException, and any other id returns
        // false without changing state.
        switch(variableId) {
            case 2 :
                setViewModel((RequestDetailViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Only the dirty mask is guarded by the lock; the field itself is written outside it. Bit 12
     * (0x1000) is part of every observable mask, so the next executeBindings re-reads all twelve
     * members of the new model and moves each listener registration onto them. A null model is
     * accepted and yields null text and 0 ints.
     */
    public void setViewModel(RequestDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // Reports variable id 2 as changed to listeners on this binding before the rebind is
        // requested.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the slot id that executeBindings passed to updateRegistration, so the
        // id-to-member order here must match those calls; for example, slot 7 holds urlText.
        // Unknown slots return false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSubtitle((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeViewModelSecondDetailText((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeViewModelDescription((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeViewModelSecondDetailVisibility((ObservableInt) object, fieldId);
            case 4:
                return onChangeViewModelThirdDetailVisibility((ObservableInt) object, fieldId);
            case 5:
                return onChangeViewModelStatusText((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeViewModelFirstDetailText((ObservableField<String>) object, fieldId);
            case 7:
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
            case 8:
                return onChangeViewModelStatusTitle((ObservableField<String>) object, fieldId);
            case 9:
                return onChangeViewModelFirstDetailVisibility((ObservableInt) object, fieldId);
            case 10:
                return onChangeViewModelThirdDetailText((ObservableField<String>) object, fieldId);
            case 11:
                return onChangeViewModelStatusIcon((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelSubtitle(ObservableField<String> field, int fieldId) {
        // ObservableField and ObservableInt report a change of their whole value with field id 0.
        // Only that id marks bit 0, and returning true tells the caller that a rebind is needed;
        // any other id is ignored and returns false. Each handler below has the same shape with
        // its own bit.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelSecondDetailText(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelDescription(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelSecondDetailVisibility(ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelThirdDetailVisibility(ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelStatusText(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelFirstDetailText(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTitle(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelStatusTitle(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelFirstDetailVisibility(ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelThirdDetailText(ObservableField<String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 11 uses 0x800, the highest observable bit; 0x1000 above it belongs to the view model
     * itself.
     */
    private boolean onChangeViewModelStatusIcon(ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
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
            // Because the mask is read and zeroed under the lock, a change that arrives while the
            // views are being updated sets fresh bits and triggers another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RequestDetailViewModel ViewModel = mViewModel;
        // These are the values used when the view model or a member is null: null for strings and
        // 0 for ints. For the three visibility values, 0 equals View.VISIBLE.
        String subtitle = null;
        String secondDetailText = null;
        String description = null;
        int secondDetailVisibility = 0;
        int thirdDetailVisibility = 0;
        String statusText = null;
        String firstDetailText = null;
        String title = null;
        String statusTitle = null;
        int firstDetailVisibility = 0;
        String thirdDetailText = null;
        int statusIcon = 0;

        // 0x3fff covers bits 0 to 13, so the read phase is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x3fffL) != 0) {
            // Each block tests its own bit plus 0x3000 (the view-model and full-rebind bits). For
            // example, a createdAtText change sets 0x1, and 0x1 & 0x3001 is nonzero, so only this
            // block and the matching view write run. Every other block sees 0 and is skipped.
            if ((dirtyFlags & 0x3001L) != 0) {
                ObservableField<String> viewModelSubtitle = null;
                if (ViewModel != null) {
                    viewModelSubtitle = ViewModel.createdAtText;
                }
                // Points slot 0's listener at the current observable, or drops it when the
                // observable is null, so a replaced view model stops driving these views. Each
                // slot below does the same.
                updateRegistration(0, viewModelSubtitle);
                if (viewModelSubtitle != null) {
                    subtitle = viewModelSubtitle.get();
                }
            }
            if ((dirtyFlags & 0x3002L) != 0) {
                ObservableField<String> viewModelSecondDetailText = null;
                if (ViewModel != null) {
                    viewModelSecondDetailText = ViewModel.payloadText;
                }
                updateRegistration(1, viewModelSecondDetailText);
                if (viewModelSecondDetailText != null) {
                    secondDetailText = viewModelSecondDetailText.get();
                }
            }
            if ((dirtyFlags & 0x3004L) != 0) {
                ObservableField<String> viewModelDescription = null;
                if (ViewModel != null) {
                    viewModelDescription = ViewModel.headersText;
                }
                updateRegistration(2, viewModelDescription);
                if (viewModelDescription != null) {
                    description = viewModelDescription.get();
                }
            }
            // Ints are read the same way; ObservableInt.get() returns a primitive, so only the
            // holder needs a null check.
            if ((dirtyFlags & 0x3008L) != 0) {
                ObservableInt viewModelSecondDetailVisibility = null;
                if (ViewModel != null) {
                    viewModelSecondDetailVisibility = ViewModel.payloadVisibility;
                }
                updateRegistration(3, viewModelSecondDetailVisibility);
                if (viewModelSecondDetailVisibility != null) {
                    secondDetailVisibility = viewModelSecondDetailVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                ObservableInt viewModelThirdDetailVisibility = null;
                if (ViewModel != null) {
                    viewModelThirdDetailVisibility = ViewModel.formDataVisibility;
                }
                updateRegistration(4, viewModelThirdDetailVisibility);
                if (viewModelThirdDetailVisibility != null) {
                    thirdDetailVisibility = viewModelThirdDetailVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3020L) != 0) {
                ObservableField<String> viewModelStatusText = null;
                if (ViewModel != null) {
                    viewModelStatusText = ViewModel.responseText;
                }
                updateRegistration(5, viewModelStatusText);
                if (viewModelStatusText != null) {
                    statusText = viewModelStatusText.get();
                }
            }
            if ((dirtyFlags & 0x3040L) != 0) {
                ObservableField<String> viewModelFirstDetailText = null;
                if (ViewModel != null) {
                    viewModelFirstDetailText = ViewModel.paramsText;
                }
                updateRegistration(6, viewModelFirstDetailText);
                if (viewModelFirstDetailText != null) {
                    firstDetailText = viewModelFirstDetailText.get();
                }
            }
            if ((dirtyFlags & 0x3080L) != 0) {
                ObservableField<String> viewModelTitle = null;
                if (ViewModel != null) {
                    viewModelTitle = ViewModel.urlText;
                }
                updateRegistration(7, viewModelTitle);
                if (viewModelTitle != null) {
                    title = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0x3100L) != 0) {
                ObservableField<String> viewModelStatusTitle = null;
                if (ViewModel != null) {
                    viewModelStatusTitle = ViewModel.attemptsText;
                }
                updateRegistration(8, viewModelStatusTitle);
                if (viewModelStatusTitle != null) {
                    statusTitle = viewModelStatusTitle.get();
                }
            }
            if ((dirtyFlags & 0x3200L) != 0) {
                ObservableInt viewModelFirstDetailVisibility = null;
                if (ViewModel != null) {
                    viewModelFirstDetailVisibility = ViewModel.paramsVisibility;
                }
                updateRegistration(9, viewModelFirstDetailVisibility);
                if (viewModelFirstDetailVisibility != null) {
                    firstDetailVisibility = viewModelFirstDetailVisibility.get();
                }
            }
            if ((dirtyFlags & 0x3400L) != 0) {
                ObservableField<String> viewModelThirdDetailText = null;
                if (ViewModel != null) {
                    viewModelThirdDetailText = ViewModel.formDataText;
                }
                updateRegistration(10, viewModelThirdDetailText);
                if (viewModelThirdDetailText != null) {
                    thirdDetailText = viewModelThirdDetailText.get();
                }
            }
            // When no model is set the icon stays 0, and that 0 still reaches setImageSrc below.
            if ((dirtyFlags & 0x3800L) != 0) {
                ObservableInt viewModelStatusIcon = null;
                if (ViewModel != null) {
                    viewModelStatusIcon = ViewModel.icon;
                }
                updateRegistration(11, viewModelStatusIcon);
                if (viewModelStatusIcon != null) {
                    statusIcon = viewModelStatusIcon.get();
                }
            }
        }
        // Writes use the same masks as the reads, so a view is touched only when its value was
        // just re-read. Otherwise the local still holds its default and must not be written.
        if ((dirtyFlags & 0x3080L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, title);
        }
        if ((dirtyFlags & 0x3100L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView10, statusTitle);
        }
        if ((dirtyFlags & 0x3020L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView11, statusText);
        }
        if ((dirtyFlags & 0x3800L) != 0) {
            // Passes the raw int from icon to ControlsViewModel.setImageSrc.
            ControlsViewModel.setImageSrc(this.mboundView12, statusIcon);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, subtitle);
        }
        if ((dirtyFlags & 0x3200L) != 0) {
            // One visibility value drives both the label and the value view of a row, so they show
            // or hide as a pair. mboundView4 gets its text in a separate block because its text
            // and its visibility come from different bits.
            this.mboundView3.setVisibility(firstDetailVisibility);
            this.mboundView4.setVisibility(firstDetailVisibility);
        }
        if ((dirtyFlags & 0x3040L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, firstDetailText);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView5, description);
        }
        if ((dirtyFlags & 0x3008L) != 0) {
            this.mboundView6.setVisibility(secondDetailVisibility);
            this.mboundView7.setVisibility(secondDetailVisibility);
        }
        if ((dirtyFlags & 0x3002L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView7, secondDetailText);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            this.mboundView8.setVisibility(thirdDetailVisibility);
            this.mboundView9.setVisibility(thirdDetailVisibility);
        }
        if ((dirtyFlags & 0x3400L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView9, thirdDetailText);
        }
    }

    public static FragmentDeferredDetailBinding inflate(LayoutInflater inflater) {
        // Uses the default component held by DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDeferredDetailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller attaches the returned root.
        return bind(inflater.inflate(R.layout.fragment_deferred_detail, null, false), bindingComponent);
    }

    public static FragmentDeferredDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the marker tag for this layout. Any other view, including one with a
        // null tag, makes the method throw before a binding is built.
        if (!"layout/fragment_deferred_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDeferredDetailBinding(bindingComponent, view);
    }
}
