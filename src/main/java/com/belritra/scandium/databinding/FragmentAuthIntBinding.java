/*
 * Binds an InternalAuthPresenter's observable fields to the internal auth layout: enable flags,
 * alpha, one tint colour, a title resource, two text inputs and a click listener on the submit
 * button. Each observable is registered in a numbered slot 0–8, and each slot owns one bit of
 * dirtyFlags. Bit 512 marks a new view model and bit 1024 a full invalidation. Change callbacks
 * and setters set bits and request a rebind. executeBindings then takes and clears the bits,
 * rereads only the fields whose bits are set, and pushes the values onto the views.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.auth.InternalAuthPresenter;
import com.belritra.scandium.ui.binding.ObservableText;
import com.belritra.scandium.ui.fonts.views.FontButtonSemibold;
import com.belritra.scandium.ui.fonts.views.FontEditTextSemibold;
import com.belritra.scandium.ui.fonts.views.FontTextInputLayoutSemibold;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewSemibold;

public class FragmentAuthIntBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings has no nested bindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids that carry no binding tag to their index in the array mapBindings returns;
     * only the header is found this way.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Puts the pairing header at index 8, which the constructor reads into headerText.
        viewsWithIds.put(R.id.pairing_header, 8);
    }

    /**
     * Pending work as a bit set: bits 0–8 follow registration slots 0–8, 512 a new view model,
     * 1024 a full invalidation. Starting at -1 keeps hasPendingBindings true until the
     * constructor's invalidateAll replaces it with 1024.
     */
    private long dirtyFlags = -1L;

    /**
     * Root of the layout; its alpha follows formAlpha.
     */
    private final LinearLayout rootLayout;
    private final FontTextInputLayoutSemibold emailLayout;
    private final FontTextInputLayoutSemibold passwordLayout;

    /**
     * Copied into a local at the start of executeBindings, so one pass works against a single view
     * model.
     */
    private InternalAuthPresenter viewModel;
    /**
     * Kept across passes so one listener object is reused when the view model changes.
     */
    private ViewModelClickListener viewModelClickListener;

    private final FontTextView titleText;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 1024 is inside every mask tested in executeBindings, so the
            // full rebind also covers any pending slot bits.
            dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, means a pass is still owed.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int i, Object o) {
        // Only variable id 2, the view model, is accepted; other ids return false so the caller
        // knows this layout does not hold that variable.
        switch (i) {
            case 2:
                setViewModel((InternalAuthPresenter) o);
                return true;
            default:
                return false;
        }
    }

    public void setViewModel(InternalAuthPresenter viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 512 is in every mask, so the next pass rereads and re-registers every field and
            // rebuilds the listener.
            this.dirtyFlags |= 512;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public static FragmentAuthIntBinding bind(View view, DataBindingComponent component) {
        Object tag = view.getTag();
        // The root tag written for this layout must match, so a view from another layout fails at
        // once instead of being cast into the wrong fields.
        if ("layout/fragment_auth_int_0".equals(tag)) {
            return new FragmentAuthIntBinding(component, view);
        } else {
            throw new RuntimeException("view tag isn\'t correct on view:" + tag);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock; a change that arrives during the pass sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // These defaults are pushed onto the views when the view model or a field is null.
        ObservableBoolean passwordEnabledFlag = null;
        boolean passwordEnabled = false;
        ObservableText passwordText = null;
        float buttonAlpha = 0;
        ViewModelClickListener viewModelClickListenerInstance = null;
        float alpha = 0;
        boolean buttonEnabled = false;
        int textcolor = 0;
        int titleint = 0;
        boolean emailEnabled = false;
        ObservableText emailText = null;
        InternalAuthPresenter viewModel = this.viewModel;
        // 2047 covers all eleven bits; with none set, no field needs rereading.
        if ((dirtyFlags & 2047L) != 0) {

            // 1537 = 1024 | 512 | 1, so this reruns on a full rebind, on a new view model, or when
            // slot 0 changes; every block below follows the same pattern with its own slot bit.
            if ((dirtyFlags & 1537L) != 0) {
                if (viewModel != null) {
                    passwordEnabledFlag = viewModel.passwordEnabled;
                }
                // Registering null when there is no view model drops the observer held on the
                // previous field in this slot; the same holds for each updateRegistration below.
                updateRegistration(0, passwordEnabledFlag);

                if (passwordEnabledFlag != null) {
                    passwordEnabled = passwordEnabledFlag.get();
                }
            }

            if ((dirtyFlags & 1538L) != 0) {
                if (viewModel != null) {
                    passwordText = viewModel.passwordField;
                }
                // Only registered here; the field itself is handed to bindText later, not
                // unwrapped to a value.
                updateRegistration(1, passwordText);
            }

            if ((dirtyFlags & 1540L) != 0) {
                ObservableFloat buttonAlphaValue = null;
                if (viewModel != null) {
                    buttonAlphaValue = viewModel.submitAlpha;
                }
                updateRegistration(2, buttonAlphaValue);

                if (buttonAlphaValue != null) {
                    buttonAlpha = buttonAlphaValue.get();
                }
            }

            // Runs only on a full rebind or a new view model. With a null view model the instance
            // stays null, and the button's listener is cleared below.
            if ((dirtyFlags & 1536L) != 0 && viewModel != null) {
                // the listener instance is created once and reused
                ViewModelClickListener listener;
                if (viewModelClickListener == null) {
                    listener = new ViewModelClickListener();
                    viewModelClickListener = listener;
                } else {
                    listener = viewModelClickListener;
                }
                // Returns the listener itself, since the view model here is non-null.
                viewModelClickListenerInstance = listener.setViewModel(viewModel);
            }

            if ((dirtyFlags & 1544L) != 0) {
                ObservableFloat alphaValue = null;
                if (viewModel != null) {
                    alphaValue = viewModel.formAlpha;
                }
                updateRegistration(3, alphaValue);

                if (alphaValue != null) {
                    alpha = alphaValue.get();
                }
            }

            if ((dirtyFlags & 1552L) != 0) {
                ObservableBoolean buttonEnabledFlag = null;
                if (viewModel != null) {
                    buttonEnabledFlag = viewModel.submitEnabled;
                }
                updateRegistration(4, buttonEnabledFlag);

                if (buttonEnabledFlag != null) {
                    buttonEnabled = buttonEnabledFlag.get();
                }
            }

            // errorVisibility is read as an int and used below as the colour for the tints and the
            // link text.
            if ((dirtyFlags & 1568L) != 0) {
                ObservableInt textcolorValue = null;
                if (viewModel != null) {
                    textcolorValue = viewModel.errorVisibility;
                }
                updateRegistration(5, textcolorValue);

                if (textcolorValue != null) {
                    textcolor = textcolorValue.get();
                }
            }

            // messageResId is handed to setText(int) below as a string resource id.
            if ((dirtyFlags & 1600L) != 0) {
                ObservableInt titleresId = null;
                if (viewModel != null) {
                    titleresId = viewModel.messageResId;
                }
                updateRegistration(6, titleresId);

                if (titleresId != null) {
                    titleint = titleresId.get();
                }
            }

            if ((dirtyFlags & 1664L) != 0) {
                ObservableBoolean emailEnabledFlag = null;
                if (viewModel != null) {
                    emailEnabledFlag = viewModel.emailEnabled;
                }
                updateRegistration(7, emailEnabledFlag);

                if (emailEnabledFlag != null) {
                    emailEnabled = emailEnabledFlag.get();
                }
            }

            // Slot 8 holds emailField, which is bound to the view in passwordInput below.
            if ((dirtyFlags & 1792L) != 0) {
                if (viewModel != null) {
                    emailText = viewModel.emailField;
                }
                updateRegistration(8, emailText);
            }
        }

        if ((dirtyFlags & 1544L) != 0) {
            // View.setAlpha exists only from API 11, so older builds keep the default alpha.
            if (getBuildSdkInt() >= 11) {
                this.rootLayout.setAlpha(alpha);
            }
        }

        if ((dirtyFlags & 1568L) != 0) {
            // One colour tints both input layouts, the link text, both edit texts' backgrounds and
            // cursors, and the button background.
            FontTextInputLayoutSemibold.setTint(this.emailLayout, textcolor);
            FontTextInputLayoutSemibold.setTint(this.passwordLayout, textcolor);

            this.linkText.setLinkTextColor(textcolor);

            FontButtonSemibold.setBackgroundTint(this.passwordInput, textcolor);
            FontEditTextSemibold.setCursorTint(this.passwordInput, textcolor);
            FontButtonSemibold.setBackgroundTint(this.passwordInput0, textcolor);
            FontEditTextSemibold.setCursorTint(this.passwordInput0, textcolor);
            FontButtonSemibold.setBackgroundTint(this.logoutButton, textcolor);
        }
        if ((dirtyFlags & 1600L) != 0) {
            this.titleText.setText(titleint);
        }
        if ((dirtyFlags & 1792L) != 0) {
            // Slot 8 (emailField) drives objects[3], the view held in passwordInput.
            ObservableText.bindText(this.passwordInput, emailText);
        }
        if ((dirtyFlags & 1664L) != 0) {
            this.passwordInput.setEnabled(emailEnabled);
        }
        if ((dirtyFlags & 1538L) != 0) {
            // Slot 1 (passwordField) drives objects[5], the view held in passwordInput0.
            ObservableText.bindText(this.passwordInput0, passwordText);
        }
        if ((dirtyFlags & 1537L) != 0) {
            this.passwordInput0.setEnabled(passwordEnabled);
        }
        if ((dirtyFlags & 1552L) != 0) {
            this.logoutButton.setEnabled(buttonEnabled);
        }
        if ((dirtyFlags & 1540L) != 0) {
            if (getBuildSdkInt() >= 11) {
                this.logoutButton.setAlpha(buttonAlpha);
            }
        }
        if ((dirtyFlags & 1536L) != 0) {
            // A null instance clears the click listener when there is no view model.
            this.logoutButton.setOnClickListener(viewModelClickListenerInstance);
        }
    }

    public FragmentAuthIntBinding(DataBindingComponent component, View view) {
        // Nine observer slots, one per updateRegistration index 0–8; mapBindings then collects
        // nine views, the eight tagged ones plus the id-mapped header.
        super(component, view, 9);
        Object[] objects = mapBindings(component, view, 9, includedLayouts, viewsWithIds);


        this.rootLayout = (LinearLayout) objects[0];
        // Clears each binding tag once the view is mapped; headerText keeps its tag because it was
        // found by id, not by tag.
        this.rootLayout.setTag(null);

        this.emailLayout = (FontTextInputLayoutSemibold) objects[2];
        this.emailLayout.setTag(null);

        this.passwordLayout = (FontTextInputLayoutSemibold) objects[4];
        this.passwordLayout.setTag(null);

        this.titleText = (FontTextView) objects[7];
        this.titleText.setTag(null);

        this.headerText = (FontTextViewSemibold) objects[8];

        this.linkText = (FontTextView) objects[1];
        this.linkText.setTag(null);

        this.passwordInput = (FontEditTextSemibold) objects[3];
        this.passwordInput.setTag(null);

        this.passwordInput0 = (FontEditTextSemibold) objects[5];
        this.passwordInput0.setTag(null);

        this.logoutButton = (FontButtonSemibold) objects[6];
        this.logoutButton.setTag(null);

        // Associates this binding with the root view.
        setRootTag(view);
        // Runs last, after every view field is set, so the first full bind never touches an unset
        // field.
        invalidateAll();
    }

    /**
     * Called for slot 0 (passwordEnabled). Only fieldId 0 marks bit 1 dirty; any other property id
     * returns false, so no rebind follows. The handlers below follow this pattern, each with its
     * own bit.
     */
    private boolean onChangeViewModelEnabledFlag(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 1L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 1 (passwordField): sets bit 2, rebinding passwordInput0's text.
     */
    private boolean onChangeViewModelErrorMessage(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 2 (submitAlpha): sets bit 4, rerunning the button alpha.
     */
    private boolean onChangeViewModelAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 4L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 3 (formAlpha): sets bit 8, rerunning the root alpha.
     */
    private boolean onChangeViewModelButtonAlpha(ObservableFloat observableFloat, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 8L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 4 (submitEnabled): sets bit 16, rerunning the button's enabled state.
     */
    private boolean onChangeViewModelButtonEnabled(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 16L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 5 (errorVisibility): sets bit 32, rerunning every tint.
     */
    private boolean onChangeViewModelTextColor(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 32L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 6 (messageResId): sets bit 64, resetting the title text.
     */
    private boolean onChangeViewModelTitleResId(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 64L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 7 (emailEnabled): sets bit 128, toggling passwordInput.
     */
    private boolean onChangeViewModelSubmitEnabled(ObservableBoolean observableBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 128L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 8 (emailField): sets bit 256, rebinding passwordInput's text.
     */
    private boolean onChangeViewModelSubmitAction(ObservableText observableText, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 256L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by registration slot. Each cast must match the type registered in that slot in
        // executeBindings, so slot numbers in both places must change together. A true result
        // tells the caller a rebind is needed.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelEnabledFlag((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelErrorMessage((ObservableText) object, fieldId);
            case 2:
                return onChangeViewModelAlpha((ObservableFloat) object, fieldId);
            case 3:
                return onChangeViewModelButtonAlpha((ObservableFloat) object, fieldId);
            case 4:
                return onChangeViewModelButtonEnabled((ObservableBoolean) object, fieldId);
            case 5:
                return onChangeViewModelTextColor((ObservableInt) object, fieldId);
            case 6:
                return onChangeViewModelTitleResId((ObservableInt) object, fieldId);
            case 7:
                return onChangeViewModelSubmitEnabled((ObservableBoolean) object, fieldId);
            case 8:
                return onChangeViewModelSubmitAction((ObservableText) object, fieldId);
        }
        return false;
    }
    /**
     * Found by id and not bound to any field.
     */
    public final FontTextViewSemibold headerText;
    public final FontTextView linkText;
    /**
     * Shows emailField and follows emailEnabled.
     */
    public final FontEditTextSemibold passwordInput;
    /**
     * Shows passwordField and follows passwordEnabled.
     */
    public final FontEditTextSemibold passwordInput0;
    /**
     * The submit button: enabled state, alpha, tint and click all come from the view model.
     */
    public final FontButtonSemibold logoutButton;
    public static class ViewModelClickListener implements View.OnClickListener{
        private InternalAuthPresenter viewModel;
        public ViewModelClickListener setViewModel(InternalAuthPresenter viewModel) {
            this.viewModel = viewModel;
            // Returning null for a null view model lets the caller pass the result straight to
            // setOnClickListener to clear it.
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Expects setViewModel to have been given a non-null view model before the listener
            // was attached.
            this.viewModel.onLoginClicked(view);
        }
    }
}
