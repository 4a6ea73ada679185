/*
 * Keeps the views of the auth screen layout in step with an AuthPresenter through Android data
 * binding. The constructor looks up the eleven views once and calls invalidateAll for a first
 * pass. After that, setAuth or a change to any of the seven observable fields it reads sets a bit
 * in mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits, rereads
 * only the affected fields, registers each one under its slot number 0–6, and writes the values
 * into the views. Every read and write of mDirtyFlags is synchronized on this instance.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.binding.LayoutBindings;

/**
 * Dirty bits 0x1–0x40 stand for slots 0–6: logo, contentVisibility, logoPlaceholderVisibility,
 * logoVisibility, statusBarColor, primaryColor and baseColor. 0x80 marks a new presenter and 0x100
 * a full invalidate. Each view update tests its own bit plus 0x180. For example, 0x182 is hit by a
 * contentVisibility change, by setAuth or by invalidateAll.
 */
public class ActivityAuthBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views are found by resource id rather than by a binding tag, and each id maps to its
     * index in the array that mapBindings returns (7–10 here).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.flow, 8);
        sViewsWithIds.put(R.id.nested_scroll, 9);
        sViewsWithIds.put(R.id.fragment_container, 10);
    }
    // views
    public final android.support.design.widget.AppBarLayout appBarLayout;
    public final com.belritra.scandium.ui.fonts.views.FontTextView flowText;
    public final android.widget.FrameLayout fragmentContainer;
    private final android.widget.RelativeLayout headerLayout;
    private final android.widget.ImageView headerImage;
    private final android.widget.RelativeLayout contentLayout;
    private final android.widget.ProgressBar loadingProgress;
    public final android.support.v4.widget.NestedScrollView nestedScrollView;
    private final android.support.design.widget.CollapsingToolbarLayout collapsingToolbar;
    private final android.support.design.widget.CoordinatorLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbar;
    // variables
    private com.belritra.scandium.ui.auth.AuthPresenter authViewModel;

    public ActivityAuthBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the number of observable slots this binding registers, matching cases 0–6 in
        // onFieldChange.
        super(bindingComponent, root, 7);
        // 11 is the total view count: bindings[i] is the view with index i, and index 0 is the
        // root CoordinatorLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[1];
        // Views located by tag have that tag cleared after lookup; the four located through
        // sViewsWithIds (toolbar, flowText, nestedScrollView, fragmentContainer) are left
        // untouched.
        this.appBarLayout.setTag(null);
        this.flowText = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[8];
        this.fragmentContainer = (android.widget.FrameLayout) bindings[10];
        this.headerLayout = (android.widget.RelativeLayout) bindings[3];
        this.headerLayout.setTag(null);
        this.headerImage = (android.widget.ImageView) bindings[4];
        this.headerImage.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[5];
        this.contentLayout.setTag(null);
        this.loadingProgress = (android.widget.ProgressBar) bindings[6];
        this.loadingProgress.setTag(null);
        this.nestedScrollView = (android.support.v4.widget.NestedScrollView) bindings[9];
        this.collapsingToolbar = (android.support.design.widget.CollapsingToolbarLayout) bindings[2];
        this.collapsingToolbar.setTag(null);
        this.rootLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[7];
        setRootTag(root);
        // Runs the first pass even before a presenter is set. With no presenter the views get the
        // local defaults, e.g. visibility 0 (View.VISIBLE) and color 0 (transparent).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        case 2 :
            setAuth((com.belritra.scandium.ui.auth.AuthPresenter) variable);
            break;
        default:
            variableSet = false;
        }
        return variableSet;
    }

    public void setAuth(com.belritra.scandium.ui.auth.AuthPresenter auth) {
        this.authViewModel = auth;
        synchronized(this) {
            // 0x80 is in all seven masks, so a new presenter rereads every field and moves each
            // slot's listener to the new presenter's observables.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onBitmapChanged((android.databinding.ObservableField<android.graphics.Bitmap>) observable, fieldId);
            case 1 :
                return onLoadingVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 2 :
                return onContentVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 3 :
                return onHeaderVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 4 :
                return onHeaderBackgroundChanged((android.databinding.ObservableInt) observable, fieldId);
            case 5 :
                return onToolbarScrimChanged((android.databinding.ObservableInt) observable, fieldId);
            case 6 :
                return onRootBackgroundChanged((android.databinding.ObservableInt) observable, fieldId);
        }
        return false;
    }
    private boolean onBitmapChanged(android.databinding.ObservableField<android.graphics.Bitmap> bitmap, int fieldId) {
        // Only fieldId 0 marks the bit; that is the whole-object change an ObservableField or
        // ObservableInt reports from set(). Any other id returns false.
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
    private boolean onLoadingVisibilityChanged(android.databinding.ObservableInt loadingVisibility, int fieldId) {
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
    private boolean onContentVisibilityChanged(android.databinding.ObservableInt contentVisibility, int fieldId) {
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
    private boolean onHeaderBackgroundChanged(android.databinding.ObservableInt headerBackground, int fieldId) {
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
     * Slot 5 is registered with primaryColor, which colors both the app bar background and the
     * collapsing toolbar's content scrim.
     */
    private boolean onToolbarScrimChanged(android.databinding.ObservableInt toolbarScrim, int fieldId) {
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
     * Slot 6 is registered with baseColor, the root layout's background.
     */
    private boolean onRootBackgroundChanged(android.databinding.ObservableInt rootBackground, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals start as null or 0. When the presenter, one of its fields, or a field's
        // value is missing, those defaults are what reach the views.
        android.databinding.ObservableField<android.graphics.Bitmap> bitmap = null;
        android.databinding.ObservableInt loadingVisibility = null;
        int authViewModelContentVisibilityGet = 0;
        android.databinding.ObservableInt contentVisibility = null;
        int authViewModelHeaderVisibilityGet = 0;
        android.databinding.ObservableInt headerVisibility = null;
        int authViewModelStatusBarScrimGet = 0;
        android.databinding.ObservableInt statusBarScrim = null;
        int authViewModelRootBackgroundGet = 0;
        android.databinding.ObservableInt rootBackground = null;
        android.databinding.ObservableInt toolbarScrim = null;
        int authViewModelLoadingVisibilityGet = 0;
        int authViewModelToolbarScrimGet = 0;
        android.graphics.Bitmap javaLangObjectNull = null;
        com.belritra.scandium.ui.auth.AuthPresenter authViewModel = this.authViewModel;

        // 0x1ff covers all nine bits; when none is set, no field is read.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Example: logo.set() raises 0x1, and 0x1 & 0x181 is nonzero, so this block runs while
            // the other six are skipped.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.logo
                        bitmap = authViewModel.logo;
                    }
                // Registers the current logo observable in slot 0 so that its later changes come
                // back through onFieldChange to onBitmapChanged.
                updateRegistration(0, bitmap);


                    if (bitmap != null) {
                        // read authViewModel.logo.get()
                        javaLangObjectNull = bitmap.get();
                    }
            }
            // The presenter's contentVisibility is read here and ends up as loadingProgress's
            // visibility.
            if ((dirtyFlags & 0x182L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.contentVisibility
                        loadingVisibility = authViewModel.contentVisibility;
                    }
                updateRegistration(1, loadingVisibility);


                    if (loadingVisibility != null) {
                        // read authViewModel.contentVisibility.get()
                        authViewModelLoadingVisibilityGet = loadingVisibility.get();
                    }
            }
            // logoPlaceholderVisibility, registered in slot 2, sets contentLayout's visibility.
            if ((dirtyFlags & 0x184L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.logoPlaceholderVisibility
                        contentVisibility = authViewModel.logoPlaceholderVisibility;
                    }
                updateRegistration(2, contentVisibility);


                    if (contentVisibility != null) {
                        // read authViewModel.logoPlaceholderVisibility.get()
                        authViewModelContentVisibilityGet = contentVisibility.get();
                    }
            }
            // logoVisibility, registered in slot 3, sets headerLayout's visibility.
            if ((dirtyFlags & 0x188L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.logoVisibility
                        headerVisibility = authViewModel.logoVisibility;
                    }
                updateRegistration(3, headerVisibility);


                    if (headerVisibility != null) {
                        // read authViewModel.logoVisibility.get()
                        authViewModelHeaderVisibilityGet = headerVisibility.get();
                    }
            }
            // statusBarColor, registered in slot 4, becomes the collapsing toolbar's status bar
            // scrim.
            if ((dirtyFlags & 0x190L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.statusBarColor
                        statusBarScrim = authViewModel.statusBarColor;
                    }
                updateRegistration(4, statusBarScrim);


                    if (statusBarScrim != null) {
                        // read authViewModel.statusBarColor.get()
                        authViewModelStatusBarScrimGet = statusBarScrim.get();
                    }
            }
            // The blocks are independent, so reading slot 6 before slot 5 makes no difference.
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.baseColor
                        rootBackground = authViewModel.baseColor;
                    }
                updateRegistration(6, rootBackground);


                    if (rootBackground != null) {
                        // read authViewModel.baseColor.get()
                        authViewModelRootBackgroundGet = rootBackground.get();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (authViewModel != null) {
                        // read authViewModel.primaryColor
                        toolbarScrim = authViewModel.primaryColor;
                    }
                updateRegistration(5, toolbarScrim);


                    if (toolbarScrim != null) {
                        // read authViewModel.primaryColor.get()
                        authViewModelToolbarScrimGet = toolbarScrim.get();
                    }
            }
        }
        // Each write is guarded by the same mask as its read, so it only uses a value fetched in
        // this pass.
        if ((dirtyFlags & 0x1a0L) != 0) {

            // Converters.convertColorToDrawable wraps the int as a ColorDrawable; the same color
            // is applied to two views.
            ViewBindingAdapter.setBackground(this.appBarLayout, Converters.convertColorToDrawable(authViewModelToolbarScrimGet));
            this.collapsingToolbar.setContentScrim(Converters.convertColorToDrawable(authViewModelToolbarScrimGet));
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(authViewModelRootBackgroundGet));
        }
        if ((dirtyFlags & 0x190L) != 0) {

            this.collapsingToolbar.setStatusBarScrim(Converters.convertColorToDrawable(authViewModelStatusBarScrimGet));
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.headerLayout.setVisibility(authViewModelHeaderVisibilityGet);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // Holds the bitmap from logo.get(), or null when the presenter, its logo field or the
            // field's value is null.
            LayoutBindings.setSrc(this.headerImage, javaLangObjectNull);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.contentLayout.setVisibility(authViewModelContentVisibilityGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // The int is passed straight to setVisibility, so it must be one of View.VISIBLE,
            // INVISIBLE or GONE.
            this.loadingProgress.setVisibility(authViewModelLoadingVisibilityGet);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Accepts only a root whose tag equals the layout's tag string. A missing or different tag
     * throws RuntimeException, with the tag (or "null") in the message.
     */
    public static ActivityAuthBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_auth_0".equals(view.getTag())) {
            return new ActivityAuthBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
