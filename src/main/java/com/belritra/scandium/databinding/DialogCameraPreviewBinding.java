/*
 * Binds the camera preview dialog layout to a CameraPresenter. Eleven observable fields on the
 * presenter drive the preview margins, several visibilities, the captured bitmap and one button's
 * alpha, and three click listeners pass taps back to the presenter. A call to setViewModel, a call
 * to invalidateAll or an observable callback routed through onFieldChange sets bits in mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears those bits under the object's lock,
 * re-registers and reads only the affected fields, and writes only those values to the views. A
 * binding is built through bind or inflate, and the root view must carry this layout's tag.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.scandium.BR;
import com.belritra.scandium.R;
import com.belritra.scandium.services.camera.CameraPreview;
import com.belritra.scandium.services.camera.CameraPresenter;
import com.belritra.scandium.ui.binding.LayoutBindings;
import com.belritra.scandium.ui.views.buttons.FlatPrimaryButton;
import com.belritra.scandium.ui.views.buttons.FlatSecondaryButton;

/**
 * Each OnClickListener made in the constructor reports back through _internalCallbackOnClick with
 * the source id it was given.
 */
public class DialogCameraPreviewBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // Index 8 of the bindings array is found by view id rather than by binding tag, and
        // executeBindings never writes to that view.
        sViewsWithIds.put(R.id.camera_preview_layout, 8);
    }
    @NonNull
    public final CameraPreview cameraPreview;
    @NonNull
    @SuppressWarnings("unused")
    public final RelativeLayout cameraPreviewLayout;
    /**
     * Taps here go through mCallback1 to startFocus; its visibility follows captureButtonVisible
     * and its alpha follows focusAlpha.
     */
    @NonNull
    public final FlatPrimaryButton primaryButton;
    @NonNull
    private final RelativeLayout topLayout;
    /**
     * This image view gets capturedBitmap as its source and previewVisible as its visibility.
     */
    @NonNull
    private final ImageView mboundView2;
    /**
     * This container's visibility follows progressVisible.
     */
    @NonNull
    private final LinearLayout mboundView4;
    /**
     * Taps here go through mCallback3 to capture.
     */
    @NonNull
    private final FlatPrimaryButton mboundView5;
    /**
     * Taps here go through mCallback4 to resetPreview.
     */
    @NonNull
    private final FlatSecondaryButton mboundView6;
    /**
     * This layout's visibility follows captureProgress.
     */
    @NonNull
    private final RelativeLayout bottomLayout;
    /**
     * The field suffixes are not the source ids: mCallback1 carries id 1, mCallback3 carries id 2
     * and mCallback4 carries id 3.
     */
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private CameraPresenter viewModel;
    /**
     * Bits 0x1 to 0x400 mark observable slots 0 to 10, 0x800 marks a new presenter and 0x1000
     * marks invalidateAll. Every access happens under synchronized(this), and the -1 start value
     * is replaced when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public DialogCameraPreviewBinding(@Nullable final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 11 is the number of observable slots, matching cases 0 to 10 in onFieldChange and
        // the updateRegistration calls in executeBindings.
        super(bindingComponent, root, 11);
        // This builds a 9-entry array: indices 0 to 7 come from binding tags and index 8 from
        // sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, includedLayouts, sViewsWithIds);
        this.cameraPreview = (CameraPreview) bindings[1];
        // Views located by tag have their binding tag cleared once mapped; cameraPreviewLayout,
        // found by id, is left as is.
        this.cameraPreview.setTag(null);
        this.cameraPreviewLayout = (RelativeLayout) bindings[8];
        this.primaryButton = (FlatPrimaryButton) bindings[3];
        this.primaryButton.setTag(null);
        this.topLayout = (RelativeLayout) bindings[0];
        this.topLayout.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (FlatPrimaryButton) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (FlatSecondaryButton) bindings[6];
        this.mboundView6.setTag(null);
        this.bottomLayout = (RelativeLayout) bindings[7];
        this.bottomLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.mCallback3 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        this.mCallback4 = new OnClickListener(this, 3);
        // This schedules the first full bind, and the 0x1000 bit it sets is the only bit that
        // attaches the three click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The bits are assigned rather than ORed, because 0x1000 alone already matches every
            // mask in executeBindings.
            mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This stays true from construction until the first executeBindings, and again after
            // any setter call or field change that has not yet been bound.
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
            // Variable id 2 is the only id accepted. Any other id returns false, and a value of
            // the wrong type throws ClassCastException in the cast.
            case 2 :
                setViewModel((CameraPresenter) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable final CameraPresenter ViewModel) {
        // Null is accepted here; once bound, it unregisters every slot and leaves each view with
        // 0, null or 0f.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        // Listeners on this binding are told that variable 2 changed before the rebind is
        // requested.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration, not the handler name. For example,
     * slot 0 holds captureProgress and slot 10 holds focusAlpha.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        // The handler names do not say what each slot holds: slot 1 is captureButtonVisible, 2
        // progressVisible, 3 capturedBitmap, 4 retakeVisible, 5 previewTop, 6 previewRight, 7
        // previewVisible, 8 previewLeft and 9 previewBottom. An unknown slot returns false, and no
        // bit is set.
        switch (localFieldId) {
            case 0 :
                return onZoomFieldChange((ObservableInt) object, fieldId);
            case 1 :
                return onFlashFieldChange((ObservableInt) object, fieldId);
            case 2 :
                return onTorchFieldChange((ObservableInt) object, fieldId);
            case 3 :
                return onBitmapFieldChange((ObservableField<Bitmap>) object, fieldId);
            case 4 :
                return onCounterFieldChange((ObservableInt) object, fieldId);
            case 5 :
                return onLabelFieldChange((ObservableInt) object, fieldId);
            case 6 :
                return onVisibilityFieldChange((ObservableInt) object, fieldId);
            case 7 :
                return onStateFieldChange((ObservableInt) object, fieldId);
            case 8 :
                return onProgressFieldChange((ObservableInt) object, fieldId);
            case 9 :
                return onOffsetFieldChange((ObservableInt) object, fieldId);
            case 10 :
                return onAlphaFieldChange((ObservableFloat) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets only its slot's bit, which is 1 shifted left by the slot number, so slot
     * 10 gives 0x400. Each returns true only for BR._all, and any other fieldId is ignored.
     */
    private boolean onZoomFieldChange(final ObservableInt ViewModelZoom, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onFlashFieldChange(final ObservableInt ViewModelFlash, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTorchFieldChange(final ObservableInt ViewModelTorch, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onBitmapFieldChange(final ObservableField<Bitmap> ViewModelBitmap, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onCounterFieldChange(final ObservableInt ViewModelCounter, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLabelFieldChange(final ObservableInt ViewModelLabel, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onVisibilityFieldChange(final ObservableInt ViewModelVisibility, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onStateFieldChange(final ObservableInt ViewModelState, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onProgressFieldChange(final ObservableInt ViewModelProgress, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onOffsetFieldChange(final ObservableInt ViewModelOffset, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onAlphaFieldChange(final ObservableFloat ViewModelAlpha, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared in one locked step. A field change that arrives while
        // the views are being written then sets fresh bits and triggers another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The presenter is read once into a local, so every slot in this pass uses the same
        // presenter even if setViewModel runs at the same time.
        final CameraPresenter viewModel = this.viewModel;
        // These defaults reach the views when the presenter or one of its fields is null. An int
        // of 0 used as a visibility is View.VISIBLE, the bitmap is null and the alpha is 0f.
        int ViewModelBottomLayoutVisibilityGet = 0;
        int ViewModelPrimaryButtonVisibilityGet = 0;
        int ViewModelButtonBarVisibilityGet = 0;
        Bitmap ViewModelBitmapGet = null;
        int ViewModelCameraPreviewVisibilityGet = 0;
        int ViewModelTopGet = 0;
        int ViewModelRightGet = 0;
        int ViewModelImageVisibilityGet = 0;
        int ViewModelLeftGet = 0;
        int ViewModelBottomGet = 0;
        float ViewModelAlphaGet = 0;

        // 0x1fff covers every bit this binding uses. Each inner mask is one slot bit plus 0x800
        // and 0x1000, so a new presenter or invalidateAll reloads all slots. For example, a change
        // to focusAlpha sets only 0x400; that matches 0x1c00 and no other mask, so only the alpha
        // block and setAlpha run.
        if ((dirtyFlags & 0x1fffL) != 0) {
            if ((dirtyFlags & 0x1801L) != 0) {
                ObservableInt ViewModelBottomLayoutVisibility = null;
                if (viewModel != null) {
                    // read viewModel.captureProgress
                    ViewModelBottomLayoutVisibility = viewModel.captureProgress;
                }
                // This runs even with null so the listener moves off the previous presenter's
                // field. The slot number must equal the onFieldChange case that sets this block's
                // bit.
                updateRegistration(0, ViewModelBottomLayoutVisibility);
                if (ViewModelBottomLayoutVisibility != null) {
                    // read viewModel.captureProgress.get()
                    ViewModelBottomLayoutVisibilityGet = ViewModelBottomLayoutVisibility.get();
                }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                ObservableInt ViewModelPrimaryButtonVisibility = null;
                if (viewModel != null) {
                    // read viewModel.captureButtonVisible
                    ViewModelPrimaryButtonVisibility = viewModel.captureButtonVisible;
                }
                updateRegistration(1, ViewModelPrimaryButtonVisibility);
                if (ViewModelPrimaryButtonVisibility != null) {
                    // read viewModel.captureButtonVisible.get()
                    ViewModelPrimaryButtonVisibilityGet = ViewModelPrimaryButtonVisibility.get();
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                ObservableInt ViewModelButtonBarVisibility = null;
                if (viewModel != null) {
                    // read viewModel.progressVisible
                    ViewModelButtonBarVisibility = viewModel.progressVisible;
                }
                updateRegistration(2, ViewModelButtonBarVisibility);
                if (ViewModelButtonBarVisibility != null) {
                    // read viewModel.progressVisible.get()
                    ViewModelButtonBarVisibilityGet = ViewModelButtonBarVisibility.get();
                }
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                ObservableField<Bitmap> ViewModelBitmap = null;
                if (viewModel != null) {
                    // read viewModel.capturedBitmap
                    ViewModelBitmap = viewModel.capturedBitmap;
                }
                updateRegistration(3, ViewModelBitmap);
                if (ViewModelBitmap != null) {
                    // read viewModel.capturedBitmap.get()
                    ViewModelBitmapGet = ViewModelBitmap.get();
                }
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                ObservableInt ViewModelCameraPreviewVisibility = null;
                if (viewModel != null) {
                    // read viewModel.retakeVisible
                    ViewModelCameraPreviewVisibility = viewModel.retakeVisible;
                }
                // retakeVisible is read into this slot, and the value is later applied as
                // cameraPreview's visibility.
                updateRegistration(4, ViewModelCameraPreviewVisibility);
                if (ViewModelCameraPreviewVisibility != null) {
                    // read viewModel.retakeVisible.get()
                    ViewModelCameraPreviewVisibilityGet = ViewModelCameraPreviewVisibility.get();
                }
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                ObservableInt ViewModelTop = null;
                if (viewModel != null) {
                    // read viewModel.previewTop
                    ViewModelTop = viewModel.previewTop;
                }
                updateRegistration(5, ViewModelTop);
                if (ViewModelTop != null) {
                    // read viewModel.previewTop.get()
                    ViewModelTopGet = ViewModelTop.get();
                }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                ObservableInt ViewModelRight = null;
                if (viewModel != null) {
                    // read viewModel.previewRight
                    ViewModelRight = viewModel.previewRight;
                }
                updateRegistration(6, ViewModelRight);
                if (ViewModelRight != null) {
                    // read viewModel.previewRight.get()
                    ViewModelRightGet = ViewModelRight.get();
                }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                ObservableInt ViewModelImageVisibility = null;
                if (viewModel != null) {
                    // read viewModel.previewVisible
                    ViewModelImageVisibility = viewModel.previewVisible;
                }
                updateRegistration(7, ViewModelImageVisibility);
                if (ViewModelImageVisibility != null) {
                    // read viewModel.previewVisible.get()
                    ViewModelImageVisibilityGet = ViewModelImageVisibility.get();
                }
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                ObservableInt ViewModelLeft = null;
                if (viewModel != null) {
                    // read viewModel.previewLeft
                    ViewModelLeft = viewModel.previewLeft;
                }
                updateRegistration(8, ViewModelLeft);
                if (ViewModelLeft != null) {
                    // read viewModel.previewLeft.get()
                    ViewModelLeftGet = ViewModelLeft.get();
                }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                ObservableInt ViewModelBottom = null;
                if (viewModel != null) {
                    // read viewModel.previewBottom
                    ViewModelBottom = viewModel.previewBottom;
                }
                updateRegistration(9, ViewModelBottom);
                if (ViewModelBottom != null) {
                    // read viewModel.previewBottom.get()
                    ViewModelBottomGet = ViewModelBottom.get();
                }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                ObservableFloat ViewModelAlpha = null;
                if (viewModel != null) {
                    // read viewModel.focusAlpha
                    ViewModelAlpha = viewModel.focusAlpha;
                }
                updateRegistration(10, ViewModelAlpha);
                if (ViewModelAlpha != null) {
                    // read viewModel.focusAlpha.get()
                    ViewModelAlphaGet = ViewModelAlpha.get();
                }
            }
        }
        // The second phase writes only dirty values; the left offset goes to both the left and
        // start margin setters.
        if ((dirtyFlags & 0x1900L) != 0) {
			LayoutBindings.setMarginLeft(this.cameraPreview, ViewModelLeftGet);
			LayoutBindings.setMarginStart(this.cameraPreview, ViewModelLeftGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
			LayoutBindings.setMarginTop(this.cameraPreview, ViewModelTopGet);
        }
        // The right offset likewise goes to both the right and end margin setters.
        if ((dirtyFlags & 0x1840L) != 0) {
			LayoutBindings.setMarginRight(this.cameraPreview, ViewModelRightGet);
			LayoutBindings.setMarginEnd(this.cameraPreview, ViewModelRightGet);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
			LayoutBindings.setMarginBottom(this.cameraPreview, ViewModelBottomGet);
        }
        if ((dirtyFlags & 0x1810L) != 0) {
                this.cameraPreview.setVisibility(ViewModelCameraPreviewVisibilityGet);
        }
        // Only invalidateAll sets 0x1000, so listeners are attached on the first bind and after a
        // later invalidateAll, never on ordinary field changes.
        if ((dirtyFlags & 0x1000L) != 0) {
            this.primaryButton.setOnClickListener(mCallback1);
            this.mboundView5.setOnClickListener(mCallback3);
            this.mboundView6.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
                this.primaryButton.setVisibility(ViewModelPrimaryButtonVisibilityGet);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            // On builds below SDK 11 setAlpha is skipped, and the button keeps its current alpha.
            if(getBuildSdkInt() >= 11)
             this.primaryButton.setAlpha(ViewModelAlphaGet);
        }
        // The bitmap and its visibility come from separate slots, 3 and 7, so either one can
        // change without reapplying the other.
        if ((dirtyFlags & 0x1808L) != 0) {
                LayoutBindings.setSrc(this.mboundView2, ViewModelBitmapGet);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
                this.mboundView2.setVisibility(ViewModelImageVisibilityGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
                this.mboundView4.setVisibility(ViewModelButtonBarVisibilityGet);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
                // The int from captureProgress is passed straight to setVisibility, so its values
                // act as View visibility constants.
                this.bottomLayout.setVisibility(ViewModelBottomLayoutVisibilityGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(final int sourceId , final View callbackArg_0) {
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                final CameraPresenter viewModel = DialogCameraPreviewBinding.this.viewModel;

                if (viewModel != null) {
                    viewModel.capture();
                }
                break;
            }
            case 1: {
                final CameraPresenter viewModel = this.viewModel;

                if (viewModel != null) {
                    viewModel.startFocus();
                }
                break;
            }
            case 3: {
                final CameraPresenter viewModel = this.viewModel;

                if (viewModel != null) {
                    viewModel.resetPreview();
                }
                break;
            }
        }
    }
    @NonNull
    public static DialogCameraPreviewBinding inflate(@NonNull final LayoutInflater inflater) {
        // This uses the process-wide default binding component.
        return DialogCameraPreviewBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static DialogCameraPreviewBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final android.databinding.DataBindingComponent component) {
        // The layout is inflated with no parent and is not attached, then checked and wrapped by
        // bind.
        return bind(inflater.inflate(R.layout.dialog_camera_preview, null, false), component);
    }
    @Nullable
    public static DialogCameraPreviewBinding bind(@NonNull final View view, @Nullable final android.databinding.DataBindingComponent component) {
        // Any view without this layout's tag, including the root of another layout, makes bind
        // throw instead of returning a binding.
        if (!"layout/dialog_camera_preview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogCameraPreviewBinding(component, view);
    }
}
