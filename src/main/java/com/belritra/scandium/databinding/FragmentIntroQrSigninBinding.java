/*
 * Binds the QR sign-in layout to a QrLoginViewModel. Seven observable fields of the model drive
 * the header, title, instruction text, a panel's visibility and a string resource: two spannable
 * texts, a float alpha, a boolean enabled flag and three ints. Two cached listeners send clicks on
 * the instruction text and on the button to onManualLoginClicked and onHideQrClicked. Each
 * observable change or model swap sets one bit in mDirtyFlags and requests a rebind, and
 * executeBindings takes and clears the bits under the lock, then updates only views whose mask
 * matches. Five more views are found only by id and exposed as public fields with no bindings.
 */
package com.belritra.scandium.databinding;

import android.view.View;

import com.belritra.scandium.R;

/**
 * Bits 0x1 to 0x40 match local field ids 0 to 6, 0x80 marks a new model and 0x100 a full
 * invalidation; 0x180 is therefore in every mask, and 0x1ff covers all nine bits.
 */
public class FragmentIntroQrSigninBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that take no expression to slots 7 to 11 of the bindings array, after
     * the bound views in slots 0 to 6.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.scanner_container, 7);
        sViewsWithIds.put(R.id.qr_instruction_phone, 8);
        sViewsWithIds.put(R.id.qr_instruction_code_mask, 9);
        sViewsWithIds.put(R.id.qr_instruction_code, 10);
        sViewsWithIds.put(R.id.qr_instruction_check, 11);
    }

    // views
    private final android.widget.RelativeLayout mboundView0;
    /**
     * mboundView3 is the button wired to onHideQrClicked, mboundView5 the layout shown by
     * retryVisibility and mboundView6 the text set from messageResId.
     */
    private final android.widget.Button mboundView3;
    private final android.widget.RelativeLayout mboundView5;
    private final com.belritra.scandium.ui.fonts.views.FontTextViewSemibold mboundView6;
    /**
     * Of the public views, only header, instructionText and titleText take bindings in this class.
     */
    public final android.widget.FrameLayout scannerContainer;
    public final android.widget.RelativeLayout header;
    public final com.belritra.scandium.ui.fonts.views.FontTextView instructionText;
    public final android.widget.ImageView checkIcon;
    public final android.widget.ImageView codeImage;
    public final android.widget.RelativeLayout codeMask;
    public final android.widget.ImageView phoneIcon;
    public final com.belritra.scandium.ui.fonts.views.FontTextView titleText;
    // variables
    private com.belritra.scandium.ui.intro.login.QrLoginViewModel mModel;
    /**
     * Field names and listener classes do not line up by name, so go by the setOnClickListener
     * calls: SecondaryClickListener lands on mboundView3 and PrimaryClickListener on
     * instructionText.
     */
    private SecondaryClickListener mModelOnHideQrClickAndroidViewViewOnClickListener;
    private PrimaryClickListener mModelOnManualLoginClickedAndroidViewViewOnClickListener;
    // dirty flags
    private long mDirtyFlags = -1;

    public FragmentIntroQrSigninBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 observable slots, local field ids 0 to 6, one per registered model field.
        super(bindingComponent, root, 7);
        // 12 slots: 0 to 6 are the bound views, 7 to 11 come through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.header = (android.widget.RelativeLayout) bindings[1];
        this.header.setTag(null);
        this.instructionText = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[4];
        this.instructionText.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.belritra.scandium.ui.fonts.views.FontTextViewSemibold) bindings[6];
        this.mboundView6.setTag(null);
        // Slots 7 to 11 take no expressions, so their tags are left as they are, unlike the bound
        // views above.
        this.checkIcon = (android.widget.ImageView) bindings[11];
        this.codeImage = (android.widget.ImageView) bindings[10];
        this.codeMask = (android.widget.RelativeLayout) bindings[9];
        this.phoneIcon = (android.widget.ImageView) bindings[8];
        this.titleText = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[2];
        this.titleText.setTag(null);
        this.scannerContainer = (android.widget.FrameLayout) bindings[7];
        setRootTag(root);
        // Runs last so the first pass it schedules can write to every bound view assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed: 0x100 is in every mask in executeBindings, so it alone
                // re-reads every field and rebinds every view.
                mDirtyFlags = 0x100L;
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
        switch (variableId) {
            // Variable id 2 is the model; other ids return false and change nothing.
            case 2 :
                setModel((com.belritra.scandium.ui.intro.login.QrLoginViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setModel(com.belritra.scandium.ui.intro.login.QrLoginViewModel Model) {
        // Written outside the lock; a null model leaves every read at its default: null texts, 0
        // for alpha and the ints, false for enabled.
        this.mModel = Model;
        synchronized(this) {
            // 0x80 is in every mask, so a model swap re-registers all seven observables and both
            // listeners.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast is unchecked; slot 0 is only registered with model.manualLoginText, so
                // the element type holds.
                return onInstructionTextChanged((android.databinding.ObservableField<android.text.SpannableStringBuilder>) object, fieldId);
            case 1 :
                return onAlphaChanged((android.databinding.ObservableFloat) object, fieldId);
            case 2 :
                return onTitleTextChanged((android.databinding.ObservableField<android.text.SpannableStringBuilder>) object, fieldId);
            case 3 :
                return onHeaderVisibilityChanged((android.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onCodeTextChanged((android.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onPhoneVisibilityChanged((android.databinding.ObservableInt) object, fieldId);
            case 6 :
                return onEnabledChanged((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onInstructionTextChanged(android.databinding.ObservableField<android.text.SpannableStringBuilder> instructionText, int fieldId) {
        switch (fieldId) {
            // Field id 0 is taken as a change of the value; any other id sets no bit and returns
            // false, so no rebind follows.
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
     * Slot 1 holds model.qrAlpha; bit 0x2 re-applies the instruction text's alpha.
     */
    private boolean onAlphaChanged(android.databinding.ObservableFloat alpha, int fieldId) {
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
    private boolean onTitleTextChanged(android.databinding.ObservableField<android.text.SpannableStringBuilder> titleText, int fieldId) {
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
     * Slot 3 holds model.qrOverlayVisibility; bit 0x8 drives the header's visibility.
     */
    private boolean onHeaderVisibilityChanged(android.databinding.ObservableInt headerVisibility, int fieldId) {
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
     * Slot 4 holds model.messageResId, feeding mboundView6's text.
     */
    private boolean onCodeTextChanged(android.databinding.ObservableInt codeText, int fieldId) {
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
     * Slot 5 holds model.retryVisibility, feeding mboundView5's visibility.
     */
    private boolean onPhoneVisibilityChanged(android.databinding.ObservableInt phoneVisibility, int fieldId) {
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
     * Slot 6 holds model.qrEnabled; bit 0x40 re-applies the instruction text's enabled state.
     */
    private boolean onEnabledChanged(android.databinding.ObservableBoolean enabled, int fieldId) {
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
        // Taking and clearing the bits in one locked step means a change raised while views are
        // written lands in mDirtyFlags for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belritra.scandium.ui.intro.login.QrLoginViewModel model = mModel;
        int modelHeaderVisibilityGet = 0;
        float modelAlpha = 0;
        android.databinding.ObservableInt modelHeaderVisibility = null;
        android.databinding.ObservableField<android.text.SpannableStringBuilder> modelManualLoginText = null;
        android.databinding.ObservableInt modelPhoneVisibility = null;
        boolean modelEnabledGet = false;
        android.databinding.ObservableBoolean modelEnabled = null;
        SecondaryClickListener modelOnHideQrClickAndroidViewViewOnClickListener = null;
        android.databinding.ObservableFloat modelAlphaJavaLangObjectNull = null;
        int modelPhoneVisibilityGet = 0;
        android.text.SpannableStringBuilder modelManualLoginTextJavaLangObjectNull = null;
        android.databinding.ObservableField<android.text.SpannableStringBuilder> modelTitleText = null;
        PrimaryClickListener modelOnManualLoginClickedAndroidViewViewOnClickListener = null;
        int messageResId = 0;
        android.text.SpannableStringBuilder modelTitleTextJavaLangObjectNull = null;
        android.databinding.ObservableInt messageResId_1 = null;

        // Skipped only when no bit is set.
        if ((dirtyFlags & 0x1ffL) != 0) {

                // 0x181 is 0x100 (invalidateAll), 0x80 (new model) and 0x1 (manualLoginText
                // changed). Example: qrEnabled changing sets 0x40, which is 0 against 0x181,
                // 0x184, 0x188, 0x190, 0x1a0, 0x182 and 0x180, so only the 0x1c0 branch runs and
                // just setEnabled is called.
                if ((dirtyFlags & 0x181L) != 0) {


                    if (model != null) {
                        // read model.manualLoginText
                        modelManualLoginText = model.manualLoginText;
                    }
                    // Re-registering each pass moves the slot 0 listener to whatever field the
                    // model now holds; null drops the registration.
                    updateRegistration(0, modelManualLoginText);


                    // A null field or null content leaves the local null, and the adapter below
                    // receives null.
                    if (modelManualLoginText != null) {
                        // read model.manualLoginText.get()
                        modelManualLoginTextJavaLangObjectNull = modelManualLoginText.get();
                    }
                }
                if ((dirtyFlags & 0x184L) != 0) {


                    if (model != null) {
                        // read model.qrLoginText
                        modelTitleText = model.qrLoginText;
                    }
                    updateRegistration(2, modelTitleText);


                    if (modelTitleText != null) {
                        // read model.qrLoginText.get()
                        modelTitleTextJavaLangObjectNull = modelTitleText.get();
                    }
                }
                if ((dirtyFlags & 0x188L) != 0) {


                    if (model != null) {
                        // read model.qrOverlayVisibility
                        modelHeaderVisibility = model.qrOverlayVisibility;
                    }
                    updateRegistration(3, modelHeaderVisibility);


                    if (modelHeaderVisibility != null) {
                        // read model.qrOverlayVisibility.get()
                        modelHeaderVisibilityGet = modelHeaderVisibility.get();
                    }
                }
                if ((dirtyFlags & 0x190L) != 0) {


                    if (model != null) {
                        // read model.messageResId
                        messageResId_1 = model.messageResId;
                    }
                    updateRegistration(4, messageResId_1);


                    if (messageResId_1 != null) {
                        // read model.messageResId.get()
                        messageResId = messageResId_1.get();
                    }
                }
                if ((dirtyFlags & 0x1a0L) != 0) {


                    if (model != null) {
                        // read model.retryVisibility
                        modelPhoneVisibility = model.retryVisibility;
                    }
                    updateRegistration(5, modelPhoneVisibility);


                    if (modelPhoneVisibility != null) {
                        // read model.retryVisibility.get()
                        modelPhoneVisibilityGet = modelPhoneVisibility.get();
                    }
                }
                if ((dirtyFlags & 0x1c0L) != 0) {


                    if (model != null) {
                        // read model.qrEnabled
                        modelEnabled = model.qrEnabled;
                    }
                    updateRegistration(6, modelEnabled);


                    if (modelEnabled != null) {
                        // read model.qrEnabled.get()
                        modelEnabledGet = modelEnabled.get();
                    }
                }
                // Read last but registered under slot 1, matching bit 0x2 in 0x182; the order of
                // these reads does not matter since each writes only its own locals.
                if ((dirtyFlags & 0x182L) != 0) {


                    if (model != null) {
                        // read model.qrAlpha
                        modelAlphaJavaLangObjectNull = model.qrAlpha;
                    }
                    updateRegistration(1, modelAlphaJavaLangObjectNull);


                    if (modelAlphaJavaLangObjectNull != null) {
                        // read model.qrAlpha.get()
                        modelAlpha = modelAlphaJavaLangObjectNull.get();
                    }
                }
                // The listeners read no observable, so they are refreshed only on 0x80 or 0x100.
                if ((dirtyFlags & 0x180L) != 0) {

                    if (model != null) {
                        // reuse the click listeners, bound to the current model
                        modelOnHideQrClickAndroidViewViewOnClickListener = (((mModelOnHideQrClickAndroidViewViewOnClickListener == null) ? (mModelOnHideQrClickAndroidViewViewOnClickListener = new SecondaryClickListener()) : mModelOnHideQrClickAndroidViewViewOnClickListener).setModel(model));
                        modelOnManualLoginClickedAndroidViewViewOnClickListener = (((mModelOnManualLoginClickedAndroidViewViewOnClickListener == null) ? (mModelOnManualLoginClickedAndroidViewViewOnClickListener = new PrimaryClickListener()) : mModelOnManualLoginClickedAndroidViewViewOnClickListener).setModel(model));
                    }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x188L) != 0) {

            // Each write uses the same mask as its read, so a view is only set from a local
            // actually read in this pass.
            this.header.setVisibility(modelHeaderVisibilityGet);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // instructionText takes four bindings: click listener, alpha, enabled state and text,
            // each under its own mask.
            this.instructionText.setOnClickListener(modelOnManualLoginClickedAndroidViewViewOnClickListener);
            // With no model both listeners stay null, which removes any handlers from an earlier
            // pass.
            this.mboundView3.setOnClickListener(modelOnHideQrClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // View.setAlpha exists from API level 11; below that the alpha binding is skipped and
            // the view keeps its current alpha.
            if (getBuildSdkInt() >= 11) {
                this.instructionText.setAlpha(modelAlpha);
            }
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            this.instructionText.setEnabled(modelEnabledGet);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // The library adapter takes a CharSequence, so the SpannableStringBuilder reaches the
            // view with its spans; mboundView6 below uses the int overload of setText for a
            // resource id instead.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.instructionText, modelManualLoginTextJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // With no model the default 0 is View.VISIBLE.
            this.mboundView5.setVisibility(modelPhoneVisibilityGet);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            this.mboundView6.setText(messageResId);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, modelTitleTextJavaLangObjectNull);
        }
    }
    // Listener Stub Implementations
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private com.belritra.scandium.ui.intro.login.QrLoginViewModel value;
        /**
         * Returns itself for a non-null model and null otherwise, so the button gets no listener
         * when there is no model.
         */
        public SecondaryClickListener setModel(com.belritra.scandium.ui.intro.login.QrLoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the model's onHideQrClicked.
            this.value.onHideQrClicked(arg0); 
        }
    }
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private com.belritra.scandium.ui.intro.login.QrLoginViewModel value;
        /**
         * Same contract as SecondaryClickListener.setModel, used for the instruction text.
         */
        public PrimaryClickListener setModel(com.belritra.scandium.ui.intro.login.QrLoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the model's onManualLoginClicked.
            this.value.onManualLoginClicked(arg0); 
        }
    }

    public static FragmentIntroQrSigninBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root not tagged as this layout, a null tag included, throws rather than letting the
        // constructor's casts run on another view tree.
        if (!"layout/fragment_intro_qr_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentIntroQrSigninBinding(bindingComponent, view);
    }





}
