/*
 * Connects the sign-up layout's views to a SignUpPresenter through Android data binding. Setting
 * the view model, or a change in any of its seventeen tracked observables, sets a bit in
 * dirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * object lock, re-registers the affected observables, reads their values and pushes them into the
 * matching views. Each observable has its own numbered slot, and the slot number, the
 * onFieldChange case and the dirty bit all match, so a change touches only the views fed by that
 * one field. Two small nested listener classes forward clicks on the terms text and the sign-up
 * button to the presenter.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.binding.ObservableText;
import com.belritra.scandium.ui.fonts.views.FontButtonSemibold;
import com.belritra.scandium.ui.fonts.views.FontEditTextSemibold;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewSemibold;
import com.belritra.scandium.ui.intro.signup.SignUpPresenter;

public class FragmentIntroSignupBinding extends ViewDataBinding {
    /**
     * With no included layouts, mapBindings only has to resolve views inside this layout itself.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * These views have an id but no binding expression. They are found by id and placed at the
     * given indices of the bindings array, after the tagged views at 0 through 7.
     */
    private static final SparseIntArray viewsWithIds;

    /**
     * Read once per pass in executeBindings. Null is allowed and makes every bound value fall back
     * to false, 0, 0.0f or null.
     */
    private SignUpPresenter viewModel;
    public final Spinner countrySpinner;
    public final FontEditTextSemibold emailEdit;
    // Bits 0-16: observable fields of the view model, bit 17: the view model itself, bit 18: full rebind.
    private long dirtyFlags = -1L;
    /**
     * Kept between passes so that a new view model reuses the same listener instance instead of
     * allocating a new one on every rebind.
     */
    private SignUpClickListener signUpClickListener;
    private TermsClickListener termsClickListener;
    public final FontTextViewSemibold headerText;
    /**
     * The root view at index 0 of the bindings array. It has no bound attribute, but its binding
     * tag is still cleared.
     */
    private final LinearLayout rootLayout;
    private final FontEditTextSemibold passwordEdit;
    private final FontEditTextSemibold confirmPasswordEdit;
    private final FontEditTextSemibold phoneEdit;
    private final FontTextView termsText;
    private final FontButtonSemibold signUpButton;
    private final FontTextView footerText;

    static {
        // The keys are view ids and the values are positions in the array that mapBindings fills.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.header, 8);
        viewsWithIds.put(R.id.country_spinner, 9);
    }

    public FragmentIntroSignupBinding(DataBindingComponent bindingComponent, View root) {
        // The 17 tells the base class how many observable slots to reserve, matching cases 0
        // through 16 in onFieldChange and the updateRegistration calls in executeBindings.
        super(bindingComponent, root, 17);
        // Ten views are collected: indices 0 to 7 come from binding tags in the layout, and 8 and
        // 9 come from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds);
        this.countrySpinner = (Spinner) bindings[9];
        this.emailEdit = (FontEditTextSemibold) bindings[4];
        // Binding tags are cleared once the views are captured. The header and spinner at 8 and 9
        // never carried one, so they are left untouched.
        this.emailEdit.setTag(null);
        this.headerText = (FontTextViewSemibold) bindings[8];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordEdit = (FontEditTextSemibold) bindings[1];
        this.passwordEdit.setTag(null);
        this.confirmPasswordEdit = (FontEditTextSemibold) bindings[2];
        this.confirmPasswordEdit.setTag(null);
        this.phoneEdit = (FontEditTextSemibold) bindings[3];
        this.phoneEdit.setTag(null);
        this.termsText = (FontTextView) bindings[5];
        this.termsText.setTag(null);
        this.signUpButton = (FontButtonSemibold) bindings[6];
        this.signUpButton.setTag(null);
        this.footerText = (FontTextView) bindings[7];
        this.footerText.setTag(null);
        // Marks the root view so the binding can later be found from it.
        setRootTag(root);
        // Leaves only the full-rebind bit set, replacing the initial -1, so the first pass touches
        // every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This sets bit 18 alone. Every mask in executeBindings includes it, so every block
            // runs on the next pass.
            this.dirtyFlags = 262144;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set means a pass has not yet consumed it, because executeBindings
            // resets the field to 0 when it starts.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 belongs to this layout. Returning false for any other id tells the caller the
        // variable was not taken.
        switch (variableId) {
            case 2:
                setViewModel((SignUpPresenter) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(SignUpPresenter viewModel) {
        // The field is written outside the lock. The dirty bit set next is what makes the next
        // executeBindings pass pick up the new value.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 17 is part of every mask in executeBindings, so swapping the view model rereads
            // all seventeen observables and rebuilds both listeners.
            this.dirtyFlags |= 131072;
        }
        // Lets anything observing the binding itself learn that variable 2 changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, and slot n
        // sets dirty bit n. For example, slot 5 is registered on viewModel.emailEnabled and sets
        // 32.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((ObservableField) object, fieldId);
            case 1:
                return onChangeProgress((ObservableFloat) object, fieldId);
            case 2:
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeEmailState((ObservableText) object, fieldId);
            case 4:
                return onChangePasswordState((ObservableText) object, fieldId);
            case 5:
                return onChangeSignUpEnabled((ObservableBoolean) object, fieldId);
            case 6:
                return onChangeTermsChecked((ObservableBoolean) object, fieldId);
            case 7:
                return onChangeAcceptEnabled((ObservableBoolean) object, fieldId);
            case 8:
                return onChangeConfirmState((ObservableText) object, fieldId);
            case 9:
                return onChangePhoneState((ObservableText) object, fieldId);
            case 10:
                return onChangeFooter((ObservableField) object, fieldId);
            case 11:
                return onChangeVisibility((ObservableInt) object, fieldId);
            case 12:
                return onChangeEmailAlpha((ObservableFloat) object, fieldId);
            case 13:
                return onChangePasswordAlpha((ObservableFloat) object, fieldId);
            case 14:
                return onChangeConfirmAlpha((ObservableFloat) object, fieldId);
            case 15:
                return onChangeTermsEnabled((ObservableBoolean) object, fieldId);
            case 16:
                return onChangeButtonAlpha((ObservableFloat) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeTitle(ObservableField<Spanned> observableField, int fieldId) {
        // fieldId 0 means the whole observable reported a change. Any other id is ignored and
        // returns false, so no rebind is requested.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeProgress(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeLoading(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeEmailState(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangePasswordState(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeSignUpEnabled(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeTermsChecked(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeAcceptEnabled(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeConfirmState(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangePhoneState(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeFooter(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeVisibility(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 2048;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeEmailAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 4096;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangePasswordAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 8192;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeConfirmAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 16384;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeTermsEnabled(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 32768;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Slot 16 is the highest slot. Its bit, 65536, sits just below the view-model bit 131072.
     */
    private boolean onChangeButtonAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 65536;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // A local snapshot of the flags. Bits set by field changes while this pass runs land in
        // the cleared field and lead to another pass.
        long dirtyFlags = 0;
        boolean viewModelPasswordEnabled = false;
        String viewModelFooterGet = null;
        float viewModelPasswordAlphaFloat = 0.0f;
        Spanned viewModelTitleGet = null;
        ObservableText viewModelEmailState = null;
        float viewModelEmailAlphaFloat = 0.0f;
        float viewModelFirstNameAlphaFloat = 0.0f;
        boolean viewModelSignUpEnabledBoolean = false;
        boolean viewModelFirstNameEnabled = false;
        boolean viewModelEmailEnabled = false;
        float viewModelConfirmAlphaFloat = 0.0f;
        TermsClickListener viewModelAcceptTermsClickAndroidViewViewOnClickListener = null;
        int viewModelVisibility = 0;
        ObservableText viewModelFirstNameState = null;
        boolean viewModelLastNameEnabled = false;
        SignUpClickListener viewModelSignUpAndroidViewViewOnClickListener = null;
        ObservableText viewModelLastNameState = null;
        ObservableText viewModelPasswordState = null;
        float viewModelButtonAlphaFloat = 0.0f;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Reading and clearing under the same lock the setters use means no change is lost
            // between the two steps.
            this.dirtyFlags = 0;
        }
        // Read once so the whole pass sees a single view model, even if setViewModel is called
        // meanwhile.
        SignUpPresenter viewModel = this.viewModel;
        // 524287 covers bits 0 through 18. If none of them is set, there is nothing to read.
        if ((524287 & dirtyFlags) != 0) {
            // Each mask is 393216 (bits 17 and 18) plus one field bit, here bit 0. The block
            // therefore runs after a new view model, after a full rebind, or when that one field
            // changed.
            if ((dirtyFlags & 393217) != 0) {
                // The terms TextView takes its text from viewModel.termsText.
                ObservableField<Spanned> observableField = viewModel != null ? viewModel.termsText : null;
                // Re-registering slot 0 moves the change listener onto the current observable, or
                // drops it when the view model is null. Changes from a replaced view model then
                // stop reaching this binding.
                updateRegistration(0, observableField);
                if (observableField != null) {
                    viewModelTitleGet = observableField.get();
                }
            }
            if ((dirtyFlags & 393218) != 0) {
                ObservableFloat observableFloat = viewModel != null ? viewModel.signUpAlpha : null;
                updateRegistration(1, observableFloat);
                if (observableFloat != null) {
                    viewModelButtonAlphaFloat = observableFloat.get();
                }
            }
            if ((dirtyFlags & 393220) != 0) {
                ObservableBoolean observableBoolean = viewModel != null ? viewModel.firstNameEnabled : null;
                updateRegistration(2, observableBoolean);
                if (observableBoolean != null) {
                    viewModelFirstNameEnabled = observableBoolean.get();
                }
            }
            if ((dirtyFlags & 393224) != 0) {
                ObservableText observableText = viewModel != null ? viewModel.emailField : null;
                updateRegistration(3, observableText);
                if (observableText != null) {
                    // The ObservableText object itself is kept rather than a value read from it,
                    // because ObservableText.bindText receives the whole object later.
                    viewModelEmailState = observableText;
                }
            }
            if ((dirtyFlags & 393232) != 0) {
                ObservableText observableText2 = viewModel != null ? viewModel.firstNameField : null;
                updateRegistration(4, observableText2);
                if (observableText2 != null) {
                    viewModelFirstNameState = observableText2;
                }
            }
            if ((dirtyFlags & 393248) != 0) {
                ObservableBoolean observableBoolean2 = viewModel != null ? viewModel.emailEnabled : null;
                updateRegistration(5, observableBoolean2);
                if (observableBoolean2 != null) {
                    viewModelEmailEnabled = observableBoolean2.get();
                }
            }
            if ((dirtyFlags & 393280) != 0) {
                // The sign-up listener is set up inside the slot 6 block because it goes into the
                // same setOnClick call as the signUpEnabled flag. With no view model it stays
                // null.
                if (viewModel != null) {
                    SignUpClickListener signUpClickListener = this.signUpClickListener == null ? new SignUpClickListener() : this.signUpClickListener;
                    this.signUpClickListener = signUpClickListener;
                    viewModelSignUpAndroidViewViewOnClickListener = signUpClickListener.setModel(viewModel);
                }
                ObservableBoolean observableBoolean3 = viewModel != null ? viewModel.signUpEnabled : null;
                updateRegistration(6, observableBoolean3);
                if (observableBoolean3 != null) {
                    viewModelSignUpEnabledBoolean = observableBoolean3.get();
                }
            }
            if ((dirtyFlags & 393344) != 0) {
                ObservableBoolean observableBoolean4 = viewModel != null ? viewModel.passwordEnabled : null;
                updateRegistration(7, observableBoolean4);
                if (observableBoolean4 != null) {
                    viewModelPasswordEnabled = observableBoolean4.get();
                }
            }
            // The terms listener depends on no observable, so only bits 17 and 18 trigger it.
            // Without a view model it stays null, and the click listener on termsText is then
            // removed.
            if ((dirtyFlags & 393216) != 0 && viewModel != null) {
                TermsClickListener termsClickListener = this.termsClickListener == null ? new TermsClickListener() : this.termsClickListener;
                this.termsClickListener = termsClickListener;
                viewModelAcceptTermsClickAndroidViewViewOnClickListener = termsClickListener.setModel(viewModel);
            }
            if ((dirtyFlags & 393472) != 0) {
                ObservableText observableText3 = viewModel != null ? viewModel.lastNameField : null;
                updateRegistration(8, observableText3);
                if (observableText3 != null) {
                    viewModelLastNameState = observableText3;
                }
            }
            if ((dirtyFlags & 393728) != 0) {
                ObservableText observableText4 = viewModel != null ? viewModel.passwordField : null;
                updateRegistration(9, observableText4);
                if (observableText4 != null) {
                    viewModelPasswordState = observableText4;
                }
            }
            if ((dirtyFlags & 394240) != 0) {
                // The footer text comes from viewModel.errorMessage, and its visibility comes from
                // errorVisibility in the next block.
                ObservableField<String> observableField2 = viewModel != null ? viewModel.errorMessage : null;
                updateRegistration(10, observableField2);
                if (observableField2 != null) {
                    viewModelFooterGet = observableField2.get();
                }
            }
            if ((dirtyFlags & 395264) != 0) {
                ObservableInt observableInt = viewModel != null ? viewModel.errorVisibility : null;
                updateRegistration(11, observableInt);
                if (observableInt != null) {
                    viewModelVisibility = observableInt.get();
                }
            }
            if ((dirtyFlags & 397312) != 0) {
                ObservableFloat observableFloat2 = viewModel != null ? viewModel.lastNameAlpha : null;
                updateRegistration(12, observableFloat2);
                if (observableFloat2 != null) {
                    viewModelEmailAlphaFloat = observableFloat2.get();
                }
            }
            if ((dirtyFlags & 401408) != 0) {
                ObservableFloat observableFloat3 = viewModel != null ? viewModel.emailAlpha : null;
                updateRegistration(13, observableFloat3);
                if (observableFloat3 != null) {
                    viewModelPasswordAlphaFloat = observableFloat3.get();
                }
            }
            if ((dirtyFlags & 409600) != 0) {
                ObservableFloat observableFloat4 = viewModel != null ? viewModel.passwordAlpha : null;
                updateRegistration(14, observableFloat4);
                if (observableFloat4 != null) {
                    viewModelConfirmAlphaFloat = observableFloat4.get();
                }
            }
            if ((dirtyFlags & 425984) != 0) {
                ObservableBoolean observableBoolean5 = viewModel != null ? viewModel.lastNameEnabled : null;
                updateRegistration(15, observableBoolean5);
                if (observableBoolean5 != null) {
                    viewModelLastNameEnabled = observableBoolean5.get();
                }
            }
            if ((dirtyFlags & 458752) != 0) {
                ObservableFloat observableFloat5 = viewModel != null ? viewModel.firstNameAlpha : null;
                updateRegistration(16, observableFloat5);
                if (observableFloat5 != null) {
                    viewModelFirstNameAlphaFloat = observableFloat5.get();
                }
            }
        }
        // Views are updated with the same masks used to read the values, so each view changes only
        // when its own source did. For example, a change in slot 5 gives flags 32: 32 & 393248 is
        // nonzero, so emailEdit.setEnabled runs, while 32 & 393224 is 0, so the text binding is
        // skipped.
        if ((dirtyFlags & 393224) != 0) {
            ObservableText.bindText(this.emailEdit, viewModelEmailState);
        }
        if ((dirtyFlags & 393248) != 0) {
            this.emailEdit.setEnabled(viewModelEmailEnabled);
        }
        // Alpha is applied only on API 11 or later, where View.setAlpha exists. On older builds
        // the value is read but not used.
        if ((dirtyFlags & 401408) != 0 && getBuildSdkInt() >= 11) {
            this.emailEdit.setAlpha(viewModelPasswordAlphaFloat);
        }
        if ((dirtyFlags & 393232) != 0) {
            // passwordEdit takes its text, enabled state and alpha from firstNameField,
            // firstNameEnabled and firstNameAlpha (slots 4, 2 and 16).
            ObservableText.bindText(this.passwordEdit, viewModelFirstNameState);
        }
        if ((dirtyFlags & 393220) != 0) {
            this.passwordEdit.setEnabled(viewModelFirstNameEnabled);
        }
        if ((dirtyFlags & 458752) != 0 && getBuildSdkInt() >= 11) {
            this.passwordEdit.setAlpha(viewModelFirstNameAlphaFloat);
        }
        // confirmPasswordEdit is fed from lastNameField, lastNameEnabled and lastNameAlpha (slots
        // 8, 15 and 12).
        if ((dirtyFlags & 393472) != 0) {
            ObservableText.bindText(this.confirmPasswordEdit, viewModelLastNameState);
        }
        if ((dirtyFlags & 425984) != 0) {
            this.confirmPasswordEdit.setEnabled(viewModelLastNameEnabled);
        }
        if ((dirtyFlags & 397312) != 0 && getBuildSdkInt() >= 11) {
            this.confirmPasswordEdit.setAlpha(viewModelEmailAlphaFloat);
        }
        // phoneEdit is fed from passwordField, passwordEnabled and passwordAlpha (slots 9, 7 and
        // 14).
        if ((dirtyFlags & 393728) != 0) {
            ObservableText.bindText(this.phoneEdit, viewModelPasswordState);
        }
        if ((dirtyFlags & 393344) != 0) {
            this.phoneEdit.setEnabled(viewModelPasswordEnabled);
        }
        if ((dirtyFlags & 409600) != 0 && getBuildSdkInt() >= 11) {
            this.phoneEdit.setAlpha(viewModelConfirmAlphaFloat);
        }
        if ((dirtyFlags & 393217) != 0) {
            TextViewBindingAdapter.setText(this.termsText, viewModelTitleGet);
        }
        if ((dirtyFlags & 393216) != 0) {
            // Passing null here clears any earlier listener once the view model is gone.
            this.termsText.setOnClickListener(viewModelAcceptTermsClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 393218) != 0 && getBuildSdkInt() >= 11) {
            this.signUpButton.setAlpha(viewModelButtonAlphaFloat);
        }
        if ((dirtyFlags & 393280) != 0) {
            // The adapter sets the listener on the button and sets its clickable state from the
            // signUpEnabled value. With a null view model, that means no listener and not
            // clickable.
            ViewBindingAdapter.setOnClick(this.signUpButton, viewModelSignUpAndroidViewViewOnClickListener, viewModelSignUpEnabledBoolean);
        }
        if ((dirtyFlags & 394240) != 0) {
            TextViewBindingAdapter.setText(this.footerText, viewModelFooterGet);
        }
        if ((dirtyFlags & 395264) != 0) {
            // The raw int from errorVisibility goes straight to setVisibility, so it has to hold
            // one of View.VISIBLE, INVISIBLE or GONE.
            this.footerText.setVisibility(viewModelVisibility);
        }
    }

    public static FragmentIntroSignupBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view whose tag equals this layout's binding tag is accepted. Any other tag,
        // including null, ends in the exception below.
        if ("layout/fragment_intro_signup_0".equals(view.getTag())) {
            return new FragmentIntroSignupBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Forwards taps on termsText to the presenter's onTermsClick.
     */
    public static class TermsClickListener implements OnClickListener {
        private SignUpPresenter model;

        /**
         * Returns null for a null model, so executeBindings installs no listener at all rather
         * than one with no presenter behind it.
         */
        public TermsClickListener setModel(SignUpPresenter model) {
            this.model = model;
            if (model == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            // The clicked view is passed to the presenter unchanged.
            this.model.onTermsClick(arg0);
        }
    }

    /**
     * Follows the same pattern as TermsClickListener, for the sign-up button, calling
     * onSignUpClick.
     */
    public static class SignUpClickListener implements OnClickListener {
        private SignUpPresenter model;

        /**
         * The same instance is re-pointed at each new view model. It returns itself, or null when
         * the model is null.
         */
        public SignUpClickListener setModel(SignUpPresenter model) {
            this.model = model;
            if (model == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.model.onSignUpClick(arg0);
        }
    }
}
