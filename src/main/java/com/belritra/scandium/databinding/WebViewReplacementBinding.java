/*
 * Connects a WebsiteViewModel to the webview_replacement layout. Back, forward and refresh
 * ImageButtons take their alpha and clickability from view model observables, and a ProgressBar
 * takes its visibility and progress. Changes are tracked in the mDirtyFlags bitmask: bits 0 to 7
 * for the eight observables, bit 8 for a new view model and bit 9 for a full invalidation.
 * Observable callbacks and setters only set bits and request a rebind. executeBindings later takes
 * and clears the bits, re-reads and re-registers the matching observables, then pushes the values
 * to the views. Button clicks come back through _internalCallbackOnClick and call the view model.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.services.website.WebsiteViewModel;

/**
 * The class also serves as the listener for the three click wrappers, each of which reports its
 * own source id.
 */
public class WebViewReplacementBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIds;
    static {
        includedLayouts = null;
        // The two views without bindings are found by id and placed in binding slots 5 and 6;
        // slots 0 to 4 hold views found by their binding tags.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.web_view_layout, 5);
        viewIds.put(R.id.controls, 6);
    }
    // views
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final RelativeLayout controls;
    @NonNull
    public final ImageButton forwardButton;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final ImageButton refreshButton;
    @NonNull
    public final FrameLayout webViewLayout;
    @NonNull
    public final ProgressBar progressBar;
    // variables
    @Nullable
    private WebsiteViewModel mViewModel;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener refreshClickListener;
    private final android.view.View.OnClickListener forwardClickListener;
    private final android.view.View.OnClickListener backClickListener;

    /**
     * The 8 passed to the superclass is the number of observable registrations, matching
     * localFieldId 0 to 7; mapBindings fills 7 view slots, 0 to 6.
     */
    public WebViewReplacementBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 8);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewIds);
        this.backButton = (ImageButton) bindings[2];
        // Views located through their binding tags get the tag cleared after lookup; webViewLayout
        // and controls were found by id and keep theirs.
        this.backButton.setTag(null);
        this.controls = (RelativeLayout) bindings[6];
        this.forwardButton = (ImageButton) bindings[3];
        this.forwardButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshButton = (ImageButton) bindings[4];
        this.refreshButton.setTag(null);
        this.webViewLayout = (FrameLayout) bindings[5];
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        refreshClickListener = new OnClickListener(this, 3);
        forwardClickListener = new OnClickListener(this, 2);
        backClickListener = new OnClickListener(this, 1);
        // Replaces the initial -1 flag value with the full-invalidation bit, so the first
        // executeBindings pass reads and applies everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned rather than or-ed, because bit 9 alone is enough: every
                // mask in executeBindings includes 0x200. For example, 0x200 & 0x301 is nonzero,
                // so all blocks run.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, even a lone view model change, counts as pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the one setViewModel notifies with. Any other id is left unhandled and reported
        // false, so the caller knows this binding did not take the variable.
        switch (variableId) {
        case 2 :
            setViewModel((WebsiteViewModel) variable);
            break;
        default:
            variableSet = false;
            break;
        }
        return variableSet;
    }

    /**
     * The field is written outside the lock, then bit 8 is set. That bit is part of every read
     * mask, so all eight observables are re-read and re-registered from the new model on the next
     * pass.
     */
    public void setViewModel(@Nullable WebsiteViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Notifies callbacks registered on this binding itself, separately from the rebind request
        // that follows.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onRefreshAlphaChanged((ObservableFloat) object, fieldId);
            case 1 :
                return onBackClickableChanged((ObservableBoolean) object, fieldId);
            case 2 :
                return onProgressVisibilityChanged((ObservableInt) object, fieldId);
            case 3 :
                return onBackAlphaChanged((ObservableFloat) object, fieldId);
            case 4 :
                return onForwardClickableChanged((ObservableBoolean) object, fieldId);
            case 5 :
                return onRefreshClickableChanged((ObservableBoolean) object, fieldId);
            case 6 :
                return onProgressChanged((ObservableInt) object, fieldId);
            case 7 :
                return onForwardAlphaChanged((ObservableFloat) object, fieldId);
        }
        return false;
    }
    private boolean onRefreshAlphaChanged(ObservableFloat ViewModelRefreshButtonAlpha, int fieldId) {
        // Only a whole-object change (BR._all) marks the bit, because each observable holds one
        // value. Any other field id returns false and triggers no rebind; the seven handlers below
        // follow the same rule.
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onBackClickableChanged(ObservableBoolean ViewModelBackButtonClickable, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onProgressVisibilityChanged(ObservableInt ViewModelProgressVisibility, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onBackAlphaChanged(ObservableFloat ViewModelBackButtonAlpha, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onForwardClickableChanged(ObservableBoolean ViewModelForwardButtonClickable, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onRefreshClickableChanged(ObservableBoolean ViewModelRefreshButtonClickable, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onProgressChanged(ObservableInt ViewModelProgress, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onForwardAlphaChanged(ObservableFloat ViewModelForwardButtonAlpha, int fieldId) {
        switch (fieldId) {
            case com.belritra.scandium.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives while views are being
        // updated sets a fresh bit and is handled in the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelBackButtonClickable = false;
        float viewModelBackButtonAlpha = 0;
        int viewModelProgressVisibility = 0;
        WebsiteViewModel viewModel = mViewModel;
        boolean viewModelForwardButtonClickable = false;
        float viewModelForwardButtonAlpha = 0;
        float viewModelRefreshButtonAlpha = 0;
        boolean viewModelRefreshButtonClickable = false;
        int viewModelProgress = 0;


        // 0x3ff covers all ten bits. Each block below runs when its own bit, bit 8 or bit 9 is
        // set, which is why every mask is 0x300 plus that bit.
        if ((dirtyFlags & 0x3ffL) != 0) {


            if ((dirtyFlags & 0x301L) != 0) {
                    ObservableFloat refreshButtonAlphaObservable = null;
                    if (viewModel != null) {
                        // read viewModel.refreshButtonAlpha
                        refreshButtonAlphaObservable = viewModel.refreshButtonAlpha;
                    }
                    // With no view model the observable stays null. updateRegistration then drops
                    // any earlier registration in slot 0, and the value keeps its default of 0.
                    updateRegistration(0, refreshButtonAlphaObservable);
                    if (refreshButtonAlphaObservable != null) {
                        viewModelRefreshButtonAlpha = refreshButtonAlphaObservable.get();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    ObservableBoolean backButtonClickableObservable = null;
                    if (viewModel != null) {
                        // read viewModel.backButtonClickable
                        backButtonClickableObservable = viewModel.backButtonClickable;
                    }
                    updateRegistration(1, backButtonClickableObservable);
                    if (backButtonClickableObservable != null) {
                        viewModelBackButtonClickable = backButtonClickableObservable.get();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    ObservableInt progressVisibilityObservable = null;
                    if (viewModel != null) {
                        // read viewModel.progressVisibility
                        progressVisibilityObservable = viewModel.progressVisibility;
                    }
                    updateRegistration(2, progressVisibilityObservable);
                    if (progressVisibilityObservable != null) {
                        viewModelProgressVisibility = progressVisibilityObservable.get();
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    ObservableFloat backButtonAlphaObservable = null;
                    if (viewModel != null) {
                        // read viewModel.backButtonAlpha
                        backButtonAlphaObservable = viewModel.backButtonAlpha;
                    }
                    updateRegistration(3, backButtonAlphaObservable);
                    if (backButtonAlphaObservable != null) {
                        viewModelBackButtonAlpha = backButtonAlphaObservable.get();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    ObservableBoolean forwardButtonClickableObservable = null;
                    if (viewModel != null) {
                        // read viewModel.forwardButtonClickable
                        forwardButtonClickableObservable = viewModel.forwardButtonClickable;
                    }
                    updateRegistration(4, forwardButtonClickableObservable);
                    if (forwardButtonClickableObservable != null) {
                        viewModelForwardButtonClickable = forwardButtonClickableObservable.get();
                    }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    ObservableBoolean refreshButtonClickableObservable = null;
                    if (viewModel != null) {
                        // read viewModel.refreshButtonClickable
                        refreshButtonClickableObservable = viewModel.refreshButtonClickable;
                    }
                    updateRegistration(5, refreshButtonClickableObservable);
                    if (refreshButtonClickableObservable != null) {
                        viewModelRefreshButtonClickable = refreshButtonClickableObservable.get();
                    }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                    ObservableInt progressObservable = null;
                    if (viewModel != null) {
                        // read viewModel.progress
                        progressObservable = viewModel.progress;
                    }
                    updateRegistration(6, progressObservable);
                    if (progressObservable != null) {
                        viewModelProgress = progressObservable.get();
                    }
            }
            if ((dirtyFlags & 0x380L) != 0) {
                    ObservableFloat forwardButtonAlphaObservable = null;
                    if (viewModel != null) {
                        // read viewModel.forwardButtonAlpha
                        forwardButtonAlphaObservable = viewModel.forwardButtonAlpha;
                    }
                    updateRegistration(7, forwardButtonAlphaObservable);
                    if (forwardButtonAlphaObservable != null) {
                        viewModelForwardButtonAlpha = forwardButtonAlphaObservable.get();
                    }
            }
        }
        // Views are touched only after all reads and registrations are done. With a null view
        // model every value keeps its default: buttons get alpha 0 and become unclickable, and
        // progress visibility 0 is View.VISIBLE, so the bar shows at progress 0.
        if ((dirtyFlags & 0x308L) != 0) {

            // setAlpha exists only from API 11, so older devices keep the alpha set in the layout.
            if (getBuildSdkInt() >= 11) {

                this.backButton.setAlpha(viewModelBackButtonAlpha);
            }
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // setOnClick installs the listener and then applies the clickable value, so false
            // leaves the listener attached but the button ignores taps.
            ViewBindingAdapter.setOnClick(this.backButton, backClickListener, viewModelBackButtonClickable);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            if (getBuildSdkInt() >= 11) {

                this.forwardButton.setAlpha(viewModelForwardButtonAlpha);
            }
        }
        if ((dirtyFlags & 0x310L) != 0) {

            ViewBindingAdapter.setOnClick(this.forwardButton, forwardClickListener, viewModelForwardButtonClickable);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            if (getBuildSdkInt() >= 11) {

                this.refreshButton.setAlpha(viewModelRefreshButtonAlpha);
            }
        }
        if ((dirtyFlags & 0x320L) != 0) {

            ViewBindingAdapter.setOnClick(this.refreshButton, refreshClickListener, viewModelRefreshButtonClickable);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // The int goes straight to setVisibility, so the view model must hold one of the View
            // visibility constants.
            this.progressBar.setVisibility(viewModelProgressVisibility);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            this.progressBar.setProgress(viewModelProgress);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View view) {
        // viewModel != null
        boolean viewModelNotNull = false;
        // viewModel
        WebsiteViewModel viewModel = mViewModel;



        // The view model is read at click time, so a click after setViewModel(null) does nothing,
        // and an unknown source id is ignored.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelNotNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelNotNull) {
                    // viewModel.onBack()
                    viewModel.onBack();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelNotNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelNotNull) {
                    // viewModel.onForward()
                    viewModel.onForward();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelNotNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelNotNull) {
                    // viewModel.onRefresh()
                    viewModel.onRefresh();
                }
                break;
            }
        }
        return;
    }

    @NonNull
    public static WebViewReplacementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and without attaching, so the caller must add the binding's root
     * view to its own hierarchy.
     */
    @NonNull
    public static WebViewReplacementBinding inflate(@NonNull LayoutInflater inflater, @NonNull DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.webview_replacement, null, false), bindingComponent);
    }
    /**
     * Only a root tagged "layout/webview_replacement_0" is accepted, so a view from another layout
     * fails with a RuntimeException instead of mis-casting its children. The new binding
     * invalidates itself in its constructor, so its first pass binds everything.
     */
    @NonNull
    public static WebViewReplacementBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if (!"layout/webview_replacement_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WebViewReplacementBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.refreshButtonAlpha
        flag 1 (0x2L): viewModel.backButtonClickable
        flag 2 (0x4L): viewModel.progressVisibility
        flag 3 (0x8L): viewModel.backButtonAlpha
        flag 4 (0x10L): viewModel.forwardButtonClickable
        flag 5 (0x20L): viewModel.refreshButtonClickable
        flag 6 (0x40L): viewModel.progress
        flag 7 (0x80L): viewModel.forwardButtonAlpha
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
