/*
 * Keeps the views of this sign-up screen in step with a LoginViewModel through the Android data
 * binding library. The constructor finds the views and marks everything stale. setViewModel and
 * the seven onChange handlers only set bits in mDirtyFlags and ask for a rebind. executeBindings
 * later takes and clears those bits and pushes just the affected values into the views. Each
 * observable is registered under a slot from 0 to 6 whose dirty bit is 1 shifted by the slot; bit
 * 7 stands for the view model and bit 8 forces a full pass.
 */
package com.belritra.scandium.databinding;

import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.intro.login.LoginViewModel;

public class FragmentIntroSignupCompletedBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no bound expression to fixed indexes in the array from
     * mapBindings: oneMoreStep goes to 5 and pairingInstruction to 6.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.one_more_step, 5);
        sViewsWithIds.put(R.id.pairing_instruction, 6);
    }
    // views
    public final com.belritra.scandium.ui.fonts.views.FontTextViewSemibold oneMoreStep;
    /**
     * oneMoreStep and pairingInstruction are found only by id and carry no bound value, so the
     * constructor leaves their tags alone and executeBindings never touches them.
     */
    public final com.belritra.scandium.ui.fonts.views.FontTextView pairingInstruction;
    /**
     * Root layout; executeBindings sets its alpha from the view model's formAlpha.
     */
    private final android.widget.LinearLayout mboundView0;
    /**
     * Shows the string resource whose id is read from messageResId.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView4;
    /**
     * Its text follows emailField, turned into a string by ObservableText.convertToString.
     */
    public final com.belritra.scandium.ui.fonts.views.FontTextViewSemibold titleText;
    /**
     * Edit text whose content is bound to passwordField and whose enabled state follows
     * passwordEnabled.
     */
    public final com.belritra.scandium.ui.fonts.views.FontEditTextSemibold mboundView1;
    /**
     * Button whose enabled state, alpha and click listener all come from the view model.
     */
    public final com.belritra.scandium.ui.fonts.views.FontButtonSemibold mboundView3;
    // variables
    private LoginViewModel mViewModel;
    // listeners
    private ViewModelClickListener mAndroidViewViewOnClickListener;
    // dirty flags, one bit per observed field plus one for the view model
    private long mDirtyFlags = -1L;

    /**
     * Passes 7 as the count of observable slots, which matches the registration ids 0 to 6 used in
     * executeBindings.
     */
    public FragmentIntroSignupCompletedBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7);
        // The array is indexed by binding slot: 0 to 4 hold tagged views and 5 and 6 come from
        // sViewsWithIds, so its length must stay 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the lookup tag once the view is found leaves the view's tag free for other
        // code.
        this.mboundView0.setTag(null);
        this.mboundView4 = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.oneMoreStep = (com.belritra.scandium.ui.fonts.views.FontTextViewSemibold) bindings[5];
        this.pairingInstruction = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[6];
        this.titleText = (com.belritra.scandium.ui.fonts.views.FontTextViewSemibold) bindings[1];
        this.titleText.setTag(null);
        this.mboundView1 = (com.belritra.scandium.ui.fonts.views.FontEditTextSemibold) bindings[2];
        this.mboundView1.setTag(null);
        this.mboundView3 = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Must come last: it sets the full-pass bit and schedules executeBindings, which needs
        // every view field assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them, which also overwrites the all-bits
                // -1L start value. Bit 8 (0x100) is part of every section mask in executeBindings,
                // so the next pass re-reads and re-applies every value.
                mDirtyFlags = 0x100L;
        }
        // Only schedules executeBindings; no view changes inside this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, the full-pass bit included, counts as work still waiting to be applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 2 :
                setViewModel((LoginViewModel) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(LoginViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 7 is in every section mask, so a new view model makes the next pass re-read all
            // seven observables and re-register their listeners.
            mDirtyFlags |= 0x80L;
        }
        // Uses the same id 2 that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelMessage((com.belritra.scandium.ui.binding.ObservableText) object, fieldId);
            case 2 :
                return onChangeViewModelAlpha((android.databinding.ObservableFloat) object, fieldId);
            case 3 :
                return onChangeViewModelProgress((android.databinding.ObservableFloat) object, fieldId);
            case 4 :
                return onChangeViewModelButtonEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelTextRes((android.databinding.ObservableInt) object, fieldId);
            case 6 :
                return onChangeViewModelLabel((com.belritra.scandium.ui.binding.ObservableText) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds passwordEnabled. This handler and the six after it set their slot's bit only
     * when fieldId is 0 and return true so a rebind follows; any other fieldId returns false and
     * marks nothing.
     */
    private boolean onChangeViewModelEnabled(android.databinding.ObservableBoolean ViewModelEnabled, int fieldId) {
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
    private boolean onChangeViewModelMessage(com.belritra.scandium.ui.binding.ObservableText ViewModelMessage, int fieldId) {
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
    /**
     * Slot 2 holds submitAlpha, so its bit 0x4 drives the button's alpha.
     */
    private boolean onChangeViewModelAlpha(android.databinding.ObservableFloat ViewModelAlpha, int fieldId) {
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
    /**
     * Slot 3 holds formAlpha, which feeds the root layout's alpha.
     */
    private boolean onChangeViewModelProgress(android.databinding.ObservableFloat ViewModelProgress, int fieldId) {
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
    private boolean onChangeViewModelButtonEnabled(android.databinding.ObservableBoolean ViewModelButtonEnabled, int fieldId) {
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
    private boolean onChangeViewModelTextRes(android.databinding.ObservableInt ViewModelTextRes, int fieldId) {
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
    private boolean onChangeViewModelLabel(com.belritra.scandium.ui.binding.ObservableText ViewModelLabel, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives during this
            // pass sets a fresh bit and is applied by the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views get when viewModel or one of its observables is null:
        // alpha 0f, enabled false, resource id 0 and a null listener.
        android.databinding.ObservableBoolean viewModelEnabled = null;
        float viewModelAlpha = 0f;
        ViewModelClickListener androidViewViewOnClickListener = null;
        float viewModelProgress = 0f;
        boolean viewModelButtonEnabled = false;
        com.belritra.scandium.ui.binding.ObservableText viewModelMessage = null;
        boolean viewModelEnabled1 = false;
        com.belritra.scandium.ui.binding.ObservableText viewModelEmailField = null;
        android.databinding.ObservableFloat viewModelAlpha1 = null;
        int viewModelErrorVisibility = 0;
        android.databinding.ObservableInt viewModelErrorVisibility1 = null;
        android.databinding.ObservableFloat viewModelProgress1 = null;
        android.databinding.ObservableBoolean viewModelButtonEnabled1 = null;
        com.belritra.scandium.ui.intro.login.LoginViewModel viewModel = mViewModel;
        java.lang.String viewModelEmailFieldToString = null;

        // 0x1ff covers bits 0 to 8, so all reads are skipped when nothing is dirty.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passwordEnabled
                        viewModelEnabled = viewModel.passwordEnabled;
                    }
                    // Called even with null, so an observable that was swapped or cleared stops
                    // notifying slot 0, and the new one, if any, starts.
                    updateRegistration(0, viewModelEnabled);

                    // get() is skipped on a null observable, leaving viewModelEnabled1 false.
                    if (viewModelEnabled != null) {
                        // read viewModel.passwordEnabled.get()
                        viewModelEnabled1 = viewModelEnabled.get();
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passwordField
                        viewModelMessage = viewModel.passwordField;
                    }
                    // passwordField is registered but not read here; bindText receives the
                    // observable itself.
                    updateRegistration(1, viewModelMessage);
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitAlpha
                        viewModelAlpha1 = viewModel.submitAlpha;
                    }
                    updateRegistration(2, viewModelAlpha1);

                    if (viewModelAlpha1 != null) {
                        // read viewModel.submitAlpha.get()
                        viewModelAlpha = viewModelAlpha1.get();
                    }
            }
            if ((dirtyFlags & 0x180L) != 0) {

                    // With no view model the local stays null, and the button's listener is
                    // cleared below.
                    if (viewModel != null) {
                        // read (viewModel)::onLoginClicked
                        androidViewViewOnClickListener = (mAndroidViewViewOnClickListener == null) ? (mAndroidViewViewOnClickListener = new ViewModelClickListener()) : mAndroidViewViewOnClickListener;
                        // One listener object is kept in mAndroidViewViewOnClickListener and
                        // reused. setValue points it at the current view model and returns null
                        // when given null.
                        androidViewViewOnClickListener = androidViewViewOnClickListener.setValue(viewModel);
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.formAlpha
                        viewModelProgress1 = viewModel.formAlpha;
                    }
                    // formAlpha is read into the local viewModelProgress, which is later applied
                    // to the root layout.
                    updateRegistration(3, viewModelProgress1);

                    if (viewModelProgress1 != null) {
                        // read viewModel.formAlpha.get()
                        viewModelProgress = viewModelProgress1.get();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.submitEnabled
                        viewModelButtonEnabled1 = viewModel.submitEnabled;
                    }
                    updateRegistration(4, viewModelButtonEnabled1);

                    if (viewModelButtonEnabled1 != null) {
                        // read viewModel.submitEnabled.get()
                        viewModelButtonEnabled = viewModelButtonEnabled1.get();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.messageResId
                        viewModelErrorVisibility1 = viewModel.messageResId;
                    }
                    // messageResId is read into viewModelErrorVisibility, which is later passed to
                    // setText as a resource id.
                    updateRegistration(5, viewModelErrorVisibility1);

                    if (viewModelErrorVisibility1 != null) {
                        // read viewModel.messageResId.get()
                        viewModelErrorVisibility = viewModelErrorVisibility1.get();
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailField
                        viewModelEmailField = viewModel.emailField;
                    }
                    // convertToString receives the observable itself, which is null whenever
                    // viewModel is null.
                    updateRegistration(6, viewModelEmailField);

                    // read com.belritra.scandium.ui.binding.ObservableText.convertToString(viewModel.emailField)
                    viewModelEmailFieldToString = com.belritra.scandium.ui.binding.ObservableText.convertToString(viewModelEmailField);
            }
        }
        // The view updates use the same masks as the reads above, so a view is only set from a
        // value read in this same pass.
        if ((dirtyFlags & 0x188L) != 0) {

            // View.setAlpha exists only from API 11, so older devices keep their current alpha.
            if (getBuildSdkInt() >= 11) {

                mboundView0.setAlpha(viewModelProgress);
            }
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // The int overload of setText treats the value as a string resource id.
            this.mboundView4.setText(viewModelErrorVisibility);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelEmailFieldToString);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // bindText is handed the observable, not its current value.
            com.belritra.scandium.ui.binding.ObservableText.bindText(this.mboundView1, viewModelMessage);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // Bit 0, bit 7 or the full-pass bit re-applies the password field's enabled state.
            this.mboundView1.setEnabled(viewModelEnabled1);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            this.mboundView3.setEnabled(viewModelButtonEnabled);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            if (getBuildSdkInt() >= 11) {

                this.mboundView3.setAlpha(viewModelAlpha);
            }
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // A null listener here removes click handling from the button.
            this.mboundView3.setOnClickListener(androidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class ViewModelClickListener implements android.view.View.OnClickListener{
        /**
         * Forwards a click to onLoginClicked on the view model held in value, passing the clicked
         * view.
         */
        private com.belritra.scandium.ui.intro.login.LoginViewModel value;
        public ViewModelClickListener setValue(com.belritra.scandium.ui.intro.login.LoginViewModel value) {
            this.value = value;
            // Returning null for a null view model lets executeBindings clear the button's
            // listener instead of installing one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value has been set by setValue before this listener is handed to the button.
            this.value.onLoginClicked(arg0); 
        }
    }
    /**
     * Binds an already inflated view, which must carry the layout tag checked below. Any other
     * tag, null included, raises a RuntimeException.
     */
    public static FragmentIntroSignupCompletedBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_intro_signup_completed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentIntroSignupCompletedBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.passwordEnabled
        flag 1 (0x2L): viewModel.passwordField
        flag 2 (0x4L): viewModel.submitAlpha
        flag 3 (0x8L): viewModel.formAlpha
        flag 4 (0x10L): viewModel.submitEnabled
        flag 5 (0x20L): viewModel.messageResId
        flag 6 (0x40L): viewModel.emailField
        flag 7 (0x80L): viewModel
    flag mapping end*/
}
