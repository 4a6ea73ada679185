/*
 * Binds the intro loading layout to an IntroLoadingViewModel. Five ObservableInt fields of the
 * model drive the layout: three visibilities (icon, LinearLayout and button) and two string
 * resource ids (the two texts). Clicks on the button go to the model's onRetryClick. Each
 * observable change or model swap sets one bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits and writes only to the views whose bits are
 * set, and bind is the checked entry point from an inflated root view.
 */
package com.belritra.scandium.databinding;

import android.view.View;

/**
 * Bits 0x1 to 0x10 match local field ids 0 to 4, 0x20 marks a new model and 0x40 a full
 * invalidation, so mask 0x7f covers every cause of a rebind.
 */
public class FragmentIntroLoadingBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts and no id-only views, so every one of the six slots of the bindings
     * array holds a view that takes an expression.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    public final android.widget.ImageView icon;
    /**
     * Names follow the slot in the bindings array: mboundView2 takes errorVisibility, mboundView3
     * the title, mboundView4 the message, and mboundView5 both retryVisibility and the click
     * listener.
     */
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.LinearLayout mboundView2;
    private final com.belritra.scandium.ui.fonts.views.FontTextViewSemibold mboundView3;
    private final com.belritra.scandium.ui.fonts.views.FontTextView mboundView4;
    private final com.belritra.scandium.ui.fonts.views.FontButtonSemibold mboundView5;
    // variables
    private com.belritra.scandium.ui.intro.IntroLoadingViewModel mModel;
    /**
     * Created once, on the first pass that has a model, and kept across passes.
     */
    private IntroClickListener mMModelOnRetryClickAndroidViewViewOnClickListener;
    // dirty flags
    private long mDirtyFlags = -1;

    public FragmentIntroLoadingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 5 is the number of observable slots, local field ids 0 to 4, that updateRegistration can
        // fill for this binding.
        super(bindingComponent, root, 5);
        // Collects the six bound views into an array indexed 0 to 5; the casts below rely on that
        // index order matching the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.belritra.scandium.ui.fonts.views.FontTextViewSemibold) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.belritra.scandium.ui.fonts.views.FontButtonSemibold) bindings[5];
        this.mboundView5.setTag(null);
        // Links the root view back to this binding so the binding can be found from the view
        // later.
        setRootTag(root);
        // Must run after every view field is assigned, because the first pass it schedules writes
        // to all six views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x40 is part of every mask in executeBindings (0x61,
                // 0x62, 0x64, 0x68, 0x70, 0x60), so it alone rebinds everything.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, including the initial -1 before invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2, the model, is known; any other id changes nothing and returns false
        // so the caller can tell the variable was not taken.
        boolean variableSet = true;
        switch (variableId) {
            case 2 :
                setModel((com.belritra.scandium.ui.intro.IntroLoadingViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setModel(com.belritra.scandium.ui.intro.IntroLoadingViewModel Model) {
        // Only the dirty bit is guarded by the lock, not this field; a null model is accepted and
        // leaves every read at its default.
        this.mModel = Model;
        synchronized(this) {
            // 0x20 is in every mask of executeBindings, so a new model re-reads all five
            // observables and re-binds the click listener.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id chooses the dirty bit, and ids 0 to 4 follow the updateRegistration
        // calls in executeBindings; an unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onIconVisibilityChanged((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onFooterVisibilityChanged((android.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onTitleChanged((android.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onButtonVisibilityChanged((android.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onMessageChanged((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onIconVisibilityChanged(android.databinding.ObservableInt iconVisibility, int fieldId) {
        switch (fieldId) {
            // Only field id 0 is taken as a change of the value; any other id sets no bit and
            // returns false, so no rebind follows.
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
     * Slot 1 holds model.errorVisibility, so bit 0x2 drives the LinearLayout's visibility.
     */
    private boolean onFooterVisibilityChanged(android.databinding.ObservableInt footerVisibility, int fieldId) {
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
     * Slot 2 holds model.titleResId, feeding mboundView3's text.
     */
    private boolean onTitleChanged(android.databinding.ObservableInt title, int fieldId) {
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
     * Slot 3 holds model.retryVisibility, feeding the button's visibility.
     */
    private boolean onButtonVisibilityChanged(android.databinding.ObservableInt buttonVisibility, int fieldId) {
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
     * Slot 4 holds model.messageResId, feeding mboundView4's text.
     */
    private boolean onMessageChanged(android.databinding.ObservableInt message, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // Taking and clearing the bits in one locked step means a change raised while views are
        // being written lands in mDirtyFlags for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With no model these locals stay null or 0, and a 0 handed to setVisibility is
        // View.VISIBLE.
        android.databinding.ObservableInt modelIconVisibility = null;
        int modelTitle = 0;
        int modelButtonVisibility = 0;
        com.belritra.scandium.ui.intro.IntroLoadingViewModel model = mModel;
        int modelMessage = 0;
        android.databinding.ObservableInt modelErrorVisibility = null;
        android.databinding.ObservableInt modelRetryVisibility = null;
        int modelIconVisibilityGet = 0;
        android.databinding.ObservableInt modelMessageResId = null;
        int modelErrorVisibilityGet = 0;
        android.databinding.ObservableInt modelTitleResId = null;
        IntroClickListener modelOnRetryClickListener = null;

        // Skipped only when no bit is set.
        if ((dirtyFlags & 0x7fL) != 0) {

            // 0x61 is 0x40 (invalidateAll), 0x20 (new model) and 0x1 (progressVisibility changed).
            // Example: a change to retryVisibility alone leaves 0x8, which passes only the 0x68
            // test, so just mboundView5's visibility is re-read and set.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (model != null) {
                        // read model.progressVisibility
                        modelIconVisibility = model.progressVisibility;
                    }
                    // Re-registering on each pass moves the slot 0 listener to whatever field the
                    // model now holds, and a null drops it.
                    updateRegistration(0, modelIconVisibility);

                    if (modelIconVisibility != null) {
                        // read model.progressVisibility.get()
                        modelIconVisibilityGet = modelIconVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (model != null) {
                        // read model.errorVisibility
                        modelErrorVisibility = model.errorVisibility;
                    }
                    updateRegistration(1, modelErrorVisibility);

                    if (modelErrorVisibility != null) {
                        // read model.errorVisibility.get()
                        modelErrorVisibilityGet = modelErrorVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (model != null) {
                        // read model.titleResId
                        modelTitleResId = model.titleResId;
                    }
                    updateRegistration(2, modelTitleResId);

                    if (modelTitleResId != null) {
                        // read model.titleResId.get()
                        modelTitle = modelTitleResId.get();
                    }
            }
            if ((dirtyFlags & 0x60L) != 0) {

                    // The listener reads no observable, so it is refreshed only on a new model or
                    // invalidateAll; with a null model it stays null.
                    if (model != null) {
                        // reuse one click listener bound to the current model
                        modelOnRetryClickListener = (((mMModelOnRetryClickAndroidViewViewOnClickListener == null) ? (mMModelOnRetryClickAndroidViewViewOnClickListener = new IntroClickListener()) : mMModelOnRetryClickAndroidViewViewOnClickListener).setModel(model));
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (model != null) {
                        // read model.retryVisibility
                        modelRetryVisibility = model.retryVisibility;
                    }
                    updateRegistration(3, modelRetryVisibility);

                    if (modelRetryVisibility != null) {
                        // read model.retryVisibility.get()
                        modelButtonVisibility = modelRetryVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (model != null) {
                        // read model.messageResId
                        modelMessageResId = model.messageResId;
                    }
                    updateRegistration(4, modelMessageResId);

                    if (modelMessageResId != null) {
                        // read model.messageResId.get()
                        modelMessage = modelMessageResId.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {

            // Each write is guarded by the same mask as its read, so a view is only set from a
            // local actually read in this pass.
            this.icon.setVisibility(modelIconVisibilityGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.mboundView2.setVisibility(modelErrorVisibilityGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.mboundView3.setText(modelTitle);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            this.mboundView4.setText(modelMessage);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.mboundView5.setVisibility(modelButtonVisibility);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // A null listener here removes any handler set in an earlier pass.
            this.mboundView5.setOnClickListener(modelOnRetryClickListener);
        }
    }
    // Listener Stub Implementations
    public static class IntroClickListener implements android.view.View.OnClickListener{
        private com.belritra.scandium.ui.intro.IntroLoadingViewModel value;
        /**
         * Re-points the one instance at a new model and returns it, or returns null for a null
         * model so the button gets no listener.
         */
        public IntroClickListener setModel(com.belritra.scandium.ui.intro.IntroLoadingViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards straight to the model; a non-null setModel must have run before this
            // listener is attached.
            this.value.onRetryClick(arg0); 
        }
    }

    public static FragmentIntroLoadingBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root not tagged as this layout, a null tag included, throws rather than letting the
        // constructor's casts run on another view tree.
        if (!"layout/fragment_intro_loading_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentIntroLoadingBinding(bindingComponent, view);
    }





}
