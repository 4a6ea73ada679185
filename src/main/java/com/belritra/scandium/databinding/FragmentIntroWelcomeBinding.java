/*
 * Binds the welcome screen's buttons and footer text to an IntroWelcomeViewModel using the Android
 * data binding library. The view model reference lives in IntroBaseBinding, which also receives
 * the title view found by id. setViewModel and the three onChange handlers only set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes those bits, re-reads the matching
 * observables, re-registers them in slots 0 to 2 and updates the affected views. Bit 3 stands for
 * the view model and bit 4 forces a full pass.
 */
package com.belritra.scandium.databinding;

import android.view.View;

import com.belritra.scandium.R;

public class FragmentIntroWelcomeBinding extends IntroBaseBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The welcome view has an id but no binding tag. It is placed at index 5 of the mapped
        // array and handed to the base class as title.
        sViewsWithIds.put(R.id.welcome, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Click goes to onSignInClick.
     */
    private final com.belritra.scandium.ui.fonts.views.FontButtonSemibold mboundView1;
    /**
     * Click goes to onScanQrClick.
     */
    private final com.belritra.scandium.ui.fonts.views.FontButtonSemibold mboundView2;
    /**
     * Click goes to onEnvironmentClick; visibility follows licenseVisibility.
     */
    private final com.belritra.scandium.ui.fonts.views.FontButtonSemibold mboundView3;
    /**
     * Text follows environmentText; visibility follows environmentVisibility.
     */
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView4;
    // listeners
    private PrimaryClickListener mAndroidViewViewOnClickListener;
    /**
     * Each listener is created once, kept in its field and repointed at the current view model on
     * later passes.
     */
    private TertiaryClickListener mAndroidViewViewOnClickListe2;
    private SecondaryClickListener mAndroidViewViewOnClickListe3;
    // dirty flags, one bit per observed field plus one for the view model
    private long mDirtyFlags = -1L;

    public FragmentIntroWelcomeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings runs before the superclass constructor so the title view can be passed up to
        // it; 6 is the array length, indexes 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentIntroWelcomeBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots registered in executeBindings.
        super(bindingComponent, root, 3
            , (com.belritra.scandium.ui.fonts.views.FontTextViewBold) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Comes after every view field is assigned, since it schedules executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is bit 4, which every section mask in executeBindings includes, so the next
                // pass applies every value. It also overwrites the all-bits -1L start value.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, the full-pass bit included, means changes are still waiting to be
            // applied.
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
                setViewModel((com.belritra.scandium.ui.intro.IntroWelcomeViewModel) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.belritra.scandium.ui.intro.IntroWelcomeViewModel viewModel) {
        // Writes the protected field declared in IntroBaseBinding, which executeBindings reads.
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 3 is in every section mask, so a new view model re-reads all three observables
            // and rebuilds the click listeners.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCount((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelVisibility((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Each of the three handlers sets its slot's bit only for fieldId 0 and returns true to
     * request a rebind; other fieldIds return false.
     */
    private boolean onChangeViewModelCount(android.databinding.ObservableInt ViewModelCount, int fieldId) {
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
    private boolean onChangeViewModelTitle(android.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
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
    private boolean onChangeViewModelVisibility(android.databinding.ObservableInt ViewModelVisibility, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits set while this pass runs survive for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null view model these defaults apply: visibility 0, which is View.VISIBLE, null
        // text, and all three listeners null.
        int viewModelEnvironmentVisibility = 0;
        int viewModelLicenseVisibility = 0;
        java.lang.String viewModelEnvironmentText = null;
        com.belritra.scandium.ui.intro.IntroWelcomeViewModel viewModel = this.viewModel;
        PrimaryClickListener androidViewViewOnClickListener = null;
        android.databinding.ObservableInt viewModelEnvironmentVisibility1 = null;
        TertiaryClickListener androidViewViewOnClickListe2 = null;
        android.databinding.ObservableField<java.lang.String> viewModelEnvironmentText1 = null;
        android.databinding.ObservableInt viewModelLicenseVisibility1 = null;
        SecondaryClickListener androidViewViewOnClickListe3 = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.environmentVisibility
                        viewModelEnvironmentVisibility1 = viewModel.environmentVisibility;
                    }
                    // Passing null unregisters whatever observable slot 0 held before.
                    updateRegistration(0, viewModelEnvironmentVisibility1);

                    if (viewModelEnvironmentVisibility1 != null) {
                        // read viewModel.environmentVisibility.get()
                        viewModelEnvironmentVisibility = viewModelEnvironmentVisibility1.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.environmentText
                        viewModelEnvironmentText1 = viewModel.environmentText;
                    }
                    updateRegistration(1, viewModelEnvironmentText1);

                    if (viewModelEnvironmentText1 != null) {
                        // read viewModel.environmentText.get()
                        viewModelEnvironmentText = viewModelEnvironmentText1.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.licenseVisibility
                        viewModelLicenseVisibility1 = viewModel.licenseVisibility;
                    }
                    updateRegistration(2, viewModelLicenseVisibility1);

                    if (viewModelLicenseVisibility1 != null) {
                        // read viewModel.licenseVisibility.get()
                        viewModelLicenseVisibility = viewModelLicenseVisibility1.get();
                    }
            }
        }
        // The listeners depend only on the view model, so only bit 3 or the full-pass bit rebuilds
        // them.
        if ((dirtyFlags & 0x18L) != 0) {

                if (viewModel != null) {
                    // read (viewModel)::onSignInClick
                    androidViewViewOnClickListener = (mAndroidViewViewOnClickListener == null) ? (mAndroidViewViewOnClickListener = new PrimaryClickListener()) : mAndroidViewViewOnClickListener;
                    // setValue returns null for a null view model, which leaves the local null and
                    // clears the button's listener below.
                    androidViewViewOnClickListener = androidViewViewOnClickListener.setValue(viewModel);
                }

                if (viewModel != null) {
                    // read (viewModel)::onEnvironmentClick
                    androidViewViewOnClickListe2 = (mAndroidViewViewOnClickListe2 == null) ? (mAndroidViewViewOnClickListe2 = new TertiaryClickListener()) : mAndroidViewViewOnClickListe2;
                    androidViewViewOnClickListe2 = androidViewViewOnClickListe2.setValue(viewModel);
                }

                if (viewModel != null) {
                    // read (viewModel)::onScanQrClick
                    androidViewViewOnClickListe3 = (mAndroidViewViewOnClickListe3 == null) ? (mAndroidViewViewOnClickListe3 = new SecondaryClickListener()) : mAndroidViewViewOnClickListe3;
                    androidViewViewOnClickListe3 = androidViewViewOnClickListe3.setValue(viewModel);
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.mboundView1.setOnClickListener(androidViewViewOnClickListener);
            // mboundView2 gets the SecondaryClickListener (onScanQrClick) and mboundView3 the
            // TertiaryClickListener (onEnvironmentClick).
            this.mboundView2.setOnClickListener(androidViewViewOnClickListe3);
            this.mboundView3.setOnClickListener(androidViewViewOnClickListe2);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.mboundView3.setVisibility(viewModelLicenseVisibility);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // TextViewBindingAdapter.setText skips the update when the text is unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelEnvironmentText);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.mboundView4.setVisibility(viewModelEnvironmentVisibility);
        }
    }
    // Listener Stub Implementations
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        /**
         * Forwards a click to onSignInClick with the clicked view.
         */
        private com.belritra.scandium.ui.intro.IntroWelcomeViewModel value;
        public PrimaryClickListener setValue(com.belritra.scandium.ui.intro.IntroWelcomeViewModel value) {
            this.value = value;
            // A null result lets executeBindings clear the listener instead of installing one with
            // no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSignInClick(arg0); 
        }
    }
    public static class TertiaryClickListener implements android.view.View.OnClickListener{
        /**
         * Forwards a click to onEnvironmentClick with the clicked view.
         */
        private com.belritra.scandium.ui.intro.IntroWelcomeViewModel value;
        public TertiaryClickListener setValue(com.belritra.scandium.ui.intro.IntroWelcomeViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEnvironmentClick(arg0); 
        }
    }
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        /**
         * Forwards a click to onScanQrClick with the clicked view.
         */
        private com.belritra.scandium.ui.intro.IntroWelcomeViewModel value;
        public SecondaryClickListener setValue(com.belritra.scandium.ui.intro.IntroWelcomeViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onScanQrClick(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.environmentVisibility
        flag 1 (0x2L): viewModel.environmentText
        flag 2 (0x4L): viewModel.licenseVisibility
        flag 3 (0x8L): viewModel
    flag mapping end*/
}
