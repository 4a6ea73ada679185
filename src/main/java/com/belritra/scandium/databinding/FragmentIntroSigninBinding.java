/*
 * Binds a sign-in form layout to a LoginViewModel and keeps the form in step with the model's
 * observable fields. Each observed field owns one bit in a dirty mask, and a change to that field
 * sets its bit and asks for a rebind. executeBindings then snapshots and clears the mask, re-reads
 * only the fields whose bits are set, re-registers on them, and pushes the values into the
 * matching views. Replacing the view model or calling invalidateAll sets the high bits, which
 * every mask also tests, so a full pass runs.
 */
package com.belritra.scandium.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.binding.ObservableText;

/**
 * Holds the form's views and the current view model, and tracks pending work in mDirtyFlags. All
 * reads and writes of the mask happen under the binding's own lock.
 */
public class FragmentIntroSigninBinding extends android.databinding.ViewDataBinding  {

    /**
     * Stays null because the layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding slots for views that have an id but no bound expression, so
     * mapBindings can still find them.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 5 and 6 are the header and instruction texts. They are reached by id rather than
        // by binding tag, which is why the constructor never clears their tags.
        sViewsWithIds.put(R.id.pairing_header, 5);
        sViewsWithIds.put(R.id.pairing_instruction, 6);
    }
    // views
    public final com.belritra.scandium.ui.fonts.views.FontTextViewSemibold headerText;
    /**
     * Root LinearLayout; only its alpha is bound, from formAlpha.
     */
    private final android.widget.LinearLayout mboundView0;
    public final com.belritra.scandium.ui.fonts.views.FontTextView instructionText;
    public final com.belritra.scandium.ui.fonts.views.FontEditTextSemibold usernameField;
    public final com.belritra.scandium.ui.fonts.views.FontEditTextSemibold passwordField;
    /**
     * Status text whose content comes from messageResId.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView4;
    public final com.belritra.scandium.ui.fonts.views.FontButtonSemibold signInButton;
    // variables
    private com.belritra.scandium.ui.intro.login.LoginViewModel mViewModel;
    // dirty flags, one bit per observed field plus 0x100 for the view model itself
    private long mDirtyFlags = 0xffffffffffffffffL;

    // listeners
    private OnClickListenerImpl mViewModelOnLoginClickedAndroidViewViewOnClickListener;

    /**
     * Pulls the seven views out of the inflated tree and then schedules the first full binding
     * pass.
     */
    public FragmentIntroSigninBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 8 is the number of observable slots, indices 0 to 7, used by updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 8);
        // 7 is the number of view slots; the indices in bindings line up with the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.headerText = (com.belritra.scandium.ui.fonts.views.FontTextViewSemibold) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Bound views carry a layout tag for mapBindings; clearing it afterwards leaves the tag
        // free for other use.
        this.mboundView0.setTag(null);
        this.instructionText = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[6];
        this.usernameField = (com.belritra.scandium.ui.fonts.views.FontEditTextSemibold) bindings[1];
        this.usernameField.setTag(null);
        this.passwordField = (com.belritra.scandium.ui.fonts.views.FontEditTextSemibold) bindings[2];
        this.passwordField.setTag(null);
        this.mboundView4 = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.signInButton = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[3];
        this.signInButton.setTag(null);
        setRootTag(root);
        // Overrides the all-ones start value of mDirtyFlags with 0x200, so the first pass runs
        // every block in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is set on its own, with no field bits, and every mask in executeBindings
                // includes it. Example: 0x200 & 0x304 is non-zero, so the button-alpha block runs.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, field or view-model, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2, the view model, is accepted; any other id returns false so the
        // caller knows it was not consumed.
        switch(variableId) {
            case 2 :
                setViewModel((com.belritra.scandium.ui.intro.login.LoginViewModel) variable);
                return true;
        }
        return false;
    }

    /**
     * Setting the model invalidates every field block through bit 0x100, because the observables
     * may now belong to a different object.
     */
    public void setViewModel(com.belritra.scandium.ui.intro.login.LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Reports property 2 as changed to any listener on this binding before the rebind is
        // queued.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot the observable was registered in by updateRegistration(slot, ...)
     * during executeBindings, so the case numbers must match those calls.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPasswordEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelPassword((ObservableText) object, fieldId);
            case 2 :
                return onChangeViewModelButtonAlpha((android.databinding.ObservableFloat) object, fieldId);
            case 3 :
                return onChangeViewModelFormAlpha((android.databinding.ObservableFloat) object, fieldId);
            case 4 :
                return onChangeViewModelButtonEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelMessageResId((android.databinding.ObservableInt) object, fieldId);
            case 6 :
                return onChangeViewModelUsernameEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelUsername((ObservableText) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a whole-value change, marks the field dirty and returns true to request a
     * rebind; other ids return false and nothing is redrawn. The other seven handlers follow the
     * same pattern with their own bit.
     */
    private boolean onChangeViewModelPasswordEnabled(android.databinding.ObservableBoolean ViewModelPasswordEnabled, int fieldId) {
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
    /**
     * Bit 0x2 covers the password text.
     */
    private boolean onChangeViewModelPassword(ObservableText ViewModelPassword, int fieldId) {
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
     * Bit 0x4 covers the sign-in button's alpha.
     */
    private boolean onChangeViewModelButtonAlpha(android.databinding.ObservableFloat ViewModelButtonAlpha, int fieldId) {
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
     * Bit 0x8 covers the alpha of the whole form.
     */
    private boolean onChangeViewModelFormAlpha(android.databinding.ObservableFloat ViewModelFormAlpha, int fieldId) {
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
    /**
     * Bit 0x10 covers whether the button is enabled.
     */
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
    /**
     * Bit 0x20 covers the message resource id.
     */
    private boolean onChangeViewModelMessageResId(android.databinding.ObservableInt ViewModelMessageResId, int fieldId) {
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
    /**
     * Bit 0x40 covers whether the username field is enabled.
     */
    private boolean onChangeViewModelUsernameEnabled(android.databinding.ObservableBoolean ViewModelUsernameEnabled, int fieldId) {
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
    /**
     * Bit 0x80 covers the username text.
     */
    private boolean onChangeViewModelUsername(ObservableText ViewModelUsername, int fieldId) {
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

    /**
     * Reads each dirty field from the model, then applies it to its view. A field block runs when
     * its own bit or either high bit is set. Example: if only submitAlpha changed, the mask is
     * 0x4, so only the 0x304 blocks run and just the button's alpha is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and zeroed in one locked step, so a change that arrives during
            // this pass sets a fresh bit and is picked up by the next rebind rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean viewModelPasswordEnabled = null;
        float viewModelButtonAlphaGet = 0.0f;
        OnClickListenerImpl viewModelOnLoginClickedAndroidViewViewOnClickListener = null;
        boolean viewModelPasswordEnabledGet = false;
        ObservableText viewModelUsername = null;
        com.belritra.scandium.ui.intro.login.LoginViewModel viewModel = mViewModel;
        float viewModelFormAlphaGet;
        int viewModelMessageResIdGet;
        ObservableText viewModelPassword;
        boolean viewModelUsernameEnabledGet;
        boolean viewModelButtonEnabledGet;

        // 0x3ff is every field bit plus both high bits. When it is zero, the else branch sets
        // every local to its default and the view updates below are all skipped.
        if ((dirtyFlags & 0x3ffL) != 0) {
            if ((dirtyFlags & 0x301L) != 0) {
                if (viewModel != null) {
                    // read viewModel.passwordEnabled
                    viewModelPasswordEnabled = viewModel.passwordEnabled;
                }
                // Registering even when the value is null clears slot 0, so an old model's
                // observable stops reporting changes here.
                updateRegistration(0, viewModelPasswordEnabled);
                if (viewModelPasswordEnabled != null) {
                    viewModelPasswordEnabledGet = viewModelPasswordEnabled.get();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                if (viewModel != null) {
                    // read viewModel.passwordField
                    viewModelPassword = viewModel.passwordField;
                } else {
                    viewModelPassword = null;
                }
                // The password text observable is only re-registered here; it is not read, because
                // ObservableText.bindText takes the observable itself.
                updateRegistration(1, viewModelPassword);
            } else {
                viewModelPassword = null;
            }
            if ((dirtyFlags & 0x304L) != 0) {
                ObservableFloat viewModelButtonAlpha;
                if (viewModel != null) {
                    // read viewModel.submitAlpha
                    viewModelButtonAlpha = viewModel.submitAlpha;
                } else {
                    viewModelButtonAlpha = null;
                }
                updateRegistration(2, viewModelButtonAlpha);
                if (viewModelButtonAlpha != null) {
                    viewModelButtonAlphaGet = viewModelButtonAlpha.get();
                }
            }
            // The click listener depends only on which model is bound, not on any field, so it
            // uses just the high bits. The one OnClickListenerImpl is created once and reused by
            // pointing it at the current model.
            if ((dirtyFlags & 0x300L) != 0 && viewModel != null) {
                // read viewModel::onLoginClicked
                viewModelOnLoginClickedAndroidViewViewOnClickListener = (((mViewModelOnLoginClickedAndroidViewViewOnClickListener == null) ? (mViewModelOnLoginClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnLoginClickedAndroidViewViewOnClickListener).setValue(viewModel));
            }
            if ((dirtyFlags & 0x308L) != 0) {
                ObservableFloat viewModelFormAlpha;
                if (viewModel != null) {
                    // read viewModel.formAlpha
                    viewModelFormAlpha = viewModel.formAlpha;
                } else {
                    viewModelFormAlpha = null;
                }
                updateRegistration(3, viewModelFormAlpha);
                if (viewModelFormAlpha != null) {
                    viewModelFormAlphaGet = viewModelFormAlpha.get();
                } else {
                    // A null observable yields 0.0f, so a missing model leaves the form fully
                    // transparent.
                    viewModelFormAlphaGet = 0.0f;
                }
            } else {
                viewModelFormAlphaGet = 0.0f;
            }
            if ((dirtyFlags & 0x310L) != 0) {
                ObservableBoolean viewModelButtonEnabled;
                if (viewModel != null) {
                    // read viewModel.submitEnabled
                    viewModelButtonEnabled = viewModel.submitEnabled;
                } else {
                    viewModelButtonEnabled = null;
                }
                updateRegistration(4, viewModelButtonEnabled);
                if (viewModelButtonEnabled != null) {
                    viewModelButtonEnabledGet = viewModelButtonEnabled.get();
                } else {
                    // With no observable the button is disabled.
                    viewModelButtonEnabledGet = false;
                }
            } else {
                viewModelButtonEnabledGet = false;
            }
            if ((dirtyFlags & 0x320L) != 0) {
                ObservableInt viewModelMessageResId;
                if (viewModel != null) {
                    // read viewModel.messageResId
                    viewModelMessageResId = viewModel.messageResId;
                } else {
                    viewModelMessageResId = null;
                }
                updateRegistration(5, viewModelMessageResId);
                if (viewModelMessageResId != null) {
                    viewModelMessageResIdGet = viewModelMessageResId.get();
                } else {
                    viewModelMessageResIdGet = 0;
                }
            } else {
                viewModelMessageResIdGet = 0;
            }
            if ((dirtyFlags & 0x340L) != 0) {
                ObservableBoolean viewModelUsernameEnabled;
                if (viewModel != null) {
                    // read viewModel.emailEnabled
                    viewModelUsernameEnabled = viewModel.emailEnabled;
                } else {
                    viewModelUsernameEnabled = null;
                }
                updateRegistration(6, viewModelUsernameEnabled);
                if (viewModelUsernameEnabled != null) {
                    viewModelUsernameEnabledGet = viewModelUsernameEnabled.get();
                } else {
                    viewModelUsernameEnabledGet = false;
                }
            } else {
                viewModelUsernameEnabledGet = false;
            }
            if ((dirtyFlags & 0x380L) != 0) {
                if (viewModel != null) {
                    // read viewModel.emailField
                    viewModelUsername = viewModel.emailField;
                } else {
                    viewModelUsername = null;
                }
                updateRegistration(7, viewModelUsername);
            }
        } else {
            // No relevant bit is set. These defaults only satisfy definite assignment, because
            // every view update below tests a mask that is then also zero.
            viewModelButtonEnabledGet = false;
            viewModelFormAlphaGet = 0.0f;
            viewModelMessageResIdGet = 0;
            viewModelOnLoginClickedAndroidViewViewOnClickListener = null;
            viewModelButtonAlphaGet = 0.0f;
            viewModelPassword = null;
            viewModelPasswordEnabledGet = false;
            viewModelUsernameEnabledGet = false;
        }
        // View.setAlpha exists only from API 11, so alpha bindings are skipped on older builds.
        if ((dirtyFlags & 0x308L) != 0 && getBuildSdkInt() >= 11) {
            this.mboundView0.setAlpha(viewModelFormAlphaGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // The int passed here is a string resource id, so setText(int) resolves it.
            this.mboundView4.setText(viewModelMessageResIdGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // ObservableText.bindText receives both the field and the observable, which is null
            // when there is no model.
            ObservableText.bindText(this.usernameField, viewModelUsername);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            this.usernameField.setEnabled(viewModelUsernameEnabledGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            ObservableText.bindText(this.passwordField, viewModelPassword);
        }
        // Enabled states are written after the text bindings, in the same pass.
        if ((dirtyFlags & 0x301L) != 0) {
            this.passwordField.setEnabled(viewModelPasswordEnabledGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            this.signInButton.setEnabled(viewModelButtonEnabledGet);
        }
        if ((dirtyFlags & 0x304L) != 0 && getBuildSdkInt() >= 11) {
            this.signInButton.setAlpha(viewModelButtonAlphaGet);
        }
        // When no model is bound, the listener local is null and the button's click handler is
        // removed.
        if ((dirtyFlags & 0x300L) != 0) {
            this.signInButton.setOnClickListener(viewModelOnLoginClickedAndroidViewViewOnClickListener);
        }
    }
    /**
     * Forwards clicks on the sign-in button to the bound model's onLoginClicked, passing the
     * clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.belritra.scandium.ui.intro.login.LoginViewModel value;
        /**
         * Returning null for a null model lets executeBindings pass null straight to
         * setOnClickListener instead of attaching a listener with no target.
         */
        public OnClickListenerImpl setValue(com.belritra.scandium.ui.intro.login.LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is never null here while this listener is attached, because setValue(null)
            // returns null and the button then gets no listener.
            this.value.onLoginClicked(arg0); 
        }
}
    /**
     * Wraps an already-inflated view, checking that its tag names this layout before building the
     * binding.
     */
    public static FragmentIntroSigninBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view from any other layout, or with no tag, fails this check and gets a
        // RuntimeException instead of a binding with wrong casts.
        if (!"layout/fragment_intro_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentIntroSigninBinding(bindingComponent, view);
    }
}
